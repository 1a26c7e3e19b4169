package org.dordara.service.sensor;

/**
 * Thread whose run only calls startListening and ends; gravity readings then arrive on the
 * detector's HandlerThread.
 */
class ShakeThread extends Thread {
    final ShakeTask task;
    private final ShakeDetector detector;

    ShakeThread(ShakeTask task, ShakeDetector detector) {
        super();
        this.task = task;
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.startListening();

    }
}
