// Stand-in for the AWS SDK's AmazonS3Client: S3 can't be reached here, so buckets are folders in a
// local store (<files dir>/s3/<bucket>/<key>) and ACLs are side files next to the objects.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A local object store keyed by bucket and key, used by TransferUtility uploads.
 */
public class AmazonS3Client {

    private final File mRoot;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        mRoot = new File(credentialsProvider.getContext().getFilesDir(), "s3");
    }

    /**
     * The file that holds the object bucket/key (it may not exist yet). Keys may contain '/',
     * which become folders; '..' segments are refused.
     */
    public File getObjectFile(String bucket, String key) {
        String path = bucket + "/" + key;
        for (String segment : path.split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("Invalid bucket or key: " + path);
            }
        }
        return new File(mRoot, path);
    }

    /**
     * Records the canned ACL of an existing object in the side file "<key>.acl".
     *
     * @throws IllegalStateException when the object does not exist, as S3 refuses ACLs on
     *                               missing keys
     */
    public void setObjectAcl(String bucket, String key, CannedAccessControlList acl) {
        File object = getObjectFile(bucket, key);
        if (!object.isFile()) {
            throw new IllegalStateException("NoSuchKey: " + bucket + "/" + key);
        }
        File aclFile = new File(object.getPath() + ".acl");
        try (OutputStream out = new FileOutputStream(aclFile)) {
            out.write(acl.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not store the ACL of " + bucket + "/" + key, e);
        }
    }
}
