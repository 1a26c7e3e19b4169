package org.dordara.service.sensor;

/**
 * Thread whose run only calls startListening and returns; readings then arrive on the detector's
 * own HandlerThread.
 */
class MotionThread extends Thread {
    final MotionTask task;
    private final MotionDetector detector;

    MotionThread(MotionTask task, MotionDetector detector) {
        super();
        this.task = task;
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.startListening();

    }
}
