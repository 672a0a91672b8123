// Stand-in for the AWS SDK's TransferObserver: holds one local transfer's state and hands its
// events to the listener on the main Looper, keeping those that happen before a listener is set.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Observes one transfer started by TransferUtility.
 */
public class TransferObserver {

    private final int mId;
    private final TransferType mType;
    private final AtomicReference<TransferState> mState = new AtomicReference<>(TransferState.IN_PROGRESS);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Consumer<TransferListener>> mPending = new ArrayList<>();
    private TransferListener mListener;

    TransferObserver(int id, TransferType type) {
        mId = id;
        mType = type;
    }

    /**
     * Sets the listener; events that happened before are delivered to it, in order, on the main
     * thread.
     */
    public void setTransferListener(TransferListener listener) {
        synchronized (this) {
            mListener = listener;
        }
        mMainHandler.post(this::flush);
    }

    public int getId() {
        return mId;
    }

    public TransferState getState() {
        return mState.get();
    }

    TransferType getType() {
        return mType;
    }

    /**
     * Moves from IN_PROGRESS to a final state; false when the transfer had already ended.
     */
    boolean finish(TransferState state) {
        if (!mState.compareAndSet(TransferState.IN_PROGRESS, state)) {
            return false;
        }
        postStateChanged(state);
        return true;
    }

    boolean isRunning() {
        return mState.get() == TransferState.IN_PROGRESS;
    }

    void postStateChanged(TransferState state) {
        post(listener -> listener.onStateChanged(mId, state));
    }

    void postProgress(long bytesCurrent, long bytesTotal) {
        if (isRunning()) {
            post(listener -> listener.onProgressChanged(mId, bytesCurrent, bytesTotal));
        }
    }

    private void post(Consumer<TransferListener> event) {
        synchronized (this) {
            mPending.add(event);
        }
        mMainHandler.post(this::flush);
    }

    /** Runs on the main thread: hands queued events to the listener, if one is set. */
    private void flush() {
        TransferListener listener;
        List<Consumer<TransferListener>> events;
        synchronized (this) {
            listener = mListener;
            if (listener == null || mPending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Consumer<TransferListener> event : events) {
            event.accept(listener);
        }
    }
}
