package org.dordara;

/**
 * Sends one message off the main thread. The send result is not reported anywhere.
 */
class SendMessageThread extends Thread {

    private final String key;
    private final String message;
    private final String attachmentPath;

    SendMessageThread(final String key, final String message, final String attachmentPath) {
        this.key = key;
        this.message = message;
        this.attachmentPath = attachmentPath;
    }

    @Override
    public void run() {
        // The attachment path may be null, meaning a plain message.
        DordaraUtils.sendToServer(key, message, attachmentPath);
    }

}
