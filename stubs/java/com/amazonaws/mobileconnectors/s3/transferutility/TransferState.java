// Stand-in for the AWS SDK's TransferState: the states the local transfer stand-in goes through.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * States of a transfer: IN_PROGRESS, then one of COMPLETED, FAILED or CANCELED.
 */
public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    CANCELED
}
