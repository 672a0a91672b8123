// Stand-in for the AWS SDK's CannedAccessControlList: the canned ACL the app sets on uploads.
package com.amazonaws.services.s3.model;

/**
 * Canned ACLs, each with the header value S3 knows it by.
 */
public enum CannedAccessControlList {
    PublicRead("public-read");

    private final String mHeaderValue;

    CannedAccessControlList(String headerValue) {
        mHeaderValue = headerValue;
    }

    @Override
    public String toString() {
        return mHeaderValue;
    }
}
