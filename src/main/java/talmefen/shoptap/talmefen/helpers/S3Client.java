/*
 * Uploads image files to an S3 bucket through the AWS TransferUtility, using Cognito credentials
 * built once in the constructor, and reports results through an S3ResponseHandler. resizeAndUpload
 * and resizeAndUploadMultiple send onUpdate(-1), then hand the list to uploadMultipleFiles, which
 * starts one upload per existing file under a random key. Each upload's listener adds its
 * percentage to the shared totalProgress field to report combined progress. On completion it makes
 * the object publicly readable on a background thread before posting onSuccess with the public URL
 * and the file's list position. abort cancels uploads through the TransferUtility kept from the
 * latest uploadMultipleFiles call.
 */
package talmefen.shoptap.talmefen.helpers;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.RandomStringUtils;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.models.Translations;
import talmefen.shoptap.talmefen.models.UserMetadata;

public class S3Client {

    private CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Sum of the per-file percentages of the current batch, shared by all listeners of that batch
     * and reset to 0 at the start of each uploadMultipleFiles call.
     */
    int totalProgress;
    /**
     * Replaced on each uploadMultipleFiles call, so abort acts on the most recent batch's utility.
     */
    private TransferUtility mTransferUtility;

    public S3Client () {
        credentialsProvider = new CognitoCachingCredentialsProvider(
            MainApplication.getContext(),
            "YOUR_COGNITO_IDENTITY_POOL_ID",
            Regions.US_EAST_1
        );
    }

    public void resizeAndUpload(File imageFile, S3ResponseHandler responseHandler) {
        ArrayList<File> imageFiles = new ArrayList<>();
        imageFiles.add(imageFile);
        resizeAndUploadMultiple(imageFiles, responseHandler);
    }

    public void resizeAndUploadMultiple(final ArrayList<File> imageFiles, final S3ResponseHandler responseHandler) {
        // TODO: Add resize fuctionality

        responseHandler.onUpdate((-1));
        // The -1 sent just above arrives before any real value; later updates from the listeners
        // lie between 0 and 100.
        uploadMultipleFiles(imageFiles, responseHandler);
    }


    public void uploadMultipleFiles(final ArrayList<File> imageFiles, final S3ResponseHandler responseHandler) {
        final AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        mTransferUtility = new TransferUtility(s3, MainApplication.getContext());
        // Each file contributes up to 100, so three files give a maximum of 300. Files skipped
        // below for being null or missing still count here, so with one of two files skipped the
        // reported progress stops at 50.
        final int totalProgressMax = imageFiles.size() * 100;
        totalProgress = 0;

        for (int i = 0; i < imageFiles.size(); i ++) {
            final File imageFile = imageFiles.get(i);
            // The key is chosen per file and captured by the listener, so the URL built on
            // completion matches the uploaded object.
            final String fileName = getFileName();
            // Copy of i for the listener; it is passed to onSuccess as the position, matching the
            // file's place in imageFiles.
            final int index = i;
            // Null or missing files get no upload and no callback at all.
            if (imageFile != null && imageFile.exists()) {

                TransferObserver observer = mTransferUtility.upload(
                    "static-production.storefront.example",
                    fileName,
                    imageFile
                );

                observer.setTransferListener(new TransferListener() {
                    // This file's part of totalProgress, 0 to 100.
                    private int fileProgress;

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if (state == TransferState.COMPLETED) {
                            // Built from the same bucket and key as the upload; it is only handed
                            // out after the ACL call below succeeds.
                            final String url = "http://static-production.storefront.example.s3.amazonaws.com/" + fileName;
                            // The ACL change is a blocking network call, so it runs on its own
                            // thread. onSuccess fires on the main thread once it has finished.
                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            Thread objectAcl = new Thread(() -> {
                                try {
                                    s3.setObjectAcl("static-production.storefront.example", fileName, CannedAccessControlList.PublicRead);
                                } catch (Exception ex) {
                                    StandardTracker.logException(ex);
                                    mainHandler.post(() -> responseHandler.onFailure(Translations.getStringFromKey("errorImageUploadFailed")));
                                    return;
                                }
                                mainHandler.post(() -> responseHandler.onSuccess(url, index));
                            });
                            objectAcl.start();
                        } else if (state == TransferState.FAILED) {
                            // Unlike the completed path, this calls onFailure directly on whatever
                            // thread delivers the state change.
                            responseHandler.onFailure(Translations.getStringFromKey("errorImageUploadFailed"));
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // With two files and file A at 512 of 1024 bytes this gives 50; adding the
                        // change since its last value (0 to 50) to totalProgress yields 50 / 200 *
                        // 100 = 25 reported.
                        int newFileProgress = (int) (((double)bytesCurrent / bytesTotal) * 100);
                        totalProgress += newFileProgress - fileProgress;
                        fileProgress = newFileProgress;
                        int progress = (int) (((double)totalProgress / totalProgressMax) * 100);
                        responseHandler.onUpdate(progress);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        StandardTracker.logException(ex);
                        // Each file has its own listener, so onFailure can run more than once in
                        // one batch.
                        responseHandler.onFailure(ex.getLocalizedMessage());
                    }
                });
            }
        }
    }

    /**
     * Before any batch has started there is no utility and this does nothing.
     */
    public void abort() {
        if (mTransferUtility != null) {
            mTransferUtility.cancelAllWithType(TransferType.UPLOAD);
        }
    }

    private static String getFileName() {
        // Key is a fixed folder, the user's instance ID, a dash and 20 random letters, ending in
        // .jpg whatever the file's real type.
        return "app/public/system/temporary_images/" + UserMetadata.getInstanceID() + "-" + RandomStringUtils.randomAlphabetic(20) + ".jpg";
    }

    /**
     * onUpdate gets -1 first, then combined percentages; onSuccess comes once per uploaded file
     * with its index in the input list.
     */
    public interface S3ResponseHandler {
        void onSuccess(String url, int position);

        void onFailure(String errorMessage);

        void onUpdate(int progress);
    }

}
