// Stand-in for the AWS SDK's TransferListener: callbacks of one transfer, on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Receives the state changes, byte progress and errors of a transfer.
 */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
