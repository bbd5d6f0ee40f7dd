package com.alvolor.helpchatter;

/**
 * Told by SocketManager.send how the upload of a message's attachment goes.
 */
public interface SendListener {
    /**
     * False once the sending was given up (the pending message was removed): the upload stops.
     */
    boolean isMessageSending();

    /**
     * @param remoteUrl the attachment's URL on the server, once known (null before)
     * @param status    the upload step reached
     */
    void onUploadUpdate(String remoteUrl, UploadStatus status);
}
