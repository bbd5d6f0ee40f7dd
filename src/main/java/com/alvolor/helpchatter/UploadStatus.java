package com.alvolor.helpchatter;

/**
 * Steps of sending a message with an attachment: the file goes up, the server stores it, the
 * message is acknowledged. FAILED when the upload or the send did not go through.
 */
public enum UploadStatus {
    UPLOADING,
    SERVER_PROCESSING,
    COMPLETED,
    FAILED
}
