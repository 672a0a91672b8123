// Stand-in for the AWS SDK's TransferType: the kinds of transfer cancelAllWithType selects.
package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Kind of a transfer; ANY matches every kind.
 */
public enum TransferType {
    UPLOAD,
    ANY
}
