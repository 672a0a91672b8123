// Stand-in for the AWS SDK's TransferUtility: S3 can't be reached here, so an upload copies the
// file into AmazonS3Client's local store on a background thread and reports through its observer.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts and cancels uploads into the local object store.
 */
public class TransferUtility {

    private static final int BUFFER_SIZE = 64 * 1024;
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TransferUtility");
        thread.setDaemon(true);
        return thread;
    });

    private final AmazonS3Client mS3;
    private final List<TransferObserver> mTransfers = new ArrayList<>();

    public TransferUtility(AmazonS3Client s3, Context context) {
        mS3 = s3;
    }

    /**
     * Copies file to bucket/key in the background. The observer reports IN_PROGRESS, progress in
     * bytes after each block, then COMPLETED, or FAILED when the file can't be read or stored.
     */
    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(sNextId.getAndIncrement(), TransferType.UPLOAD);
        synchronized (mTransfers) {
            mTransfers.add(observer);
        }
        observer.postStateChanged(TransferState.IN_PROGRESS);
        sExecutor.execute(() -> copy(observer, file, mS3.getObjectFile(bucket, key)));
        return observer;
    }

    /**
     * Cancels every running transfer of the given type (ANY: all); each reports CANCELED and no
     * COMPLETED afterwards.
     */
    public void cancelAllWithType(TransferType type) {
        synchronized (mTransfers) {
            for (TransferObserver observer : mTransfers) {
                if (type == TransferType.ANY || observer.getType() == type) {
                    observer.finish(TransferState.CANCELED);
                }
            }
        }
    }

    private void copy(TransferObserver observer, File source, File target) {
        File partial = new File(target.getPath() + ".part");
        boolean copied;
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(partial)) {
            long total = source.length();
            long done = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (observer.isRunning() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                observer.postProgress(done, total);
            }
            copied = observer.isRunning();
        } catch (IOException e) {
            copied = false;
        }
        if (copied) {
            // The object appears only once whole; a cancel that wins the race takes it back out.
            if (!partial.renameTo(target)) {
                partial.delete();
                observer.finish(TransferState.FAILED);
            } else if (!observer.finish(TransferState.COMPLETED)) {
                target.delete();
            }
            return;
        }
        partial.delete();
        // Does nothing when the transfer was canceled.
        observer.finish(TransferState.FAILED);
    }
}
