package org.dordara.service.sensor;

class FlatnessThread extends Thread {
    final FlatnessTask task;
    private final FlatnessDetector detector;

    FlatnessThread(FlatnessTask task, FlatnessDetector detector) {
        super();
        this.task = task;
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.startListening();

    }
}
