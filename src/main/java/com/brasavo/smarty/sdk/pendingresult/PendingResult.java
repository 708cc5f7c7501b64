package com.brasavo.smarty.sdk.pendingresult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The result of work that ends later. It ends once: either the task finishes it with a result or
 * an error, or the caller cancels it first, after which it never finishes. Error here is
 * java.lang.Error, so the SDK's Error is written in full.
 */
public class PendingResult<T> {
    private static final Logger logger = LoggerFactory.getLogger(PendingResult.class);

    public interface OnFinishListener<T> {
        /**
         * error is null on success.
         */
        void onFinish(T result, com.brasavo.smarty.sdk.Error error);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private boolean done;
    private boolean cancelled;
    private T result;
    private com.brasavo.smarty.sdk.Error error;

    private OnFinishListener<T> onFinishListener;
    private OnCancelListener onCancelListener;

    public boolean isDone() {
        return done;
    }

    public T getResult() {
        return result;
    }

    /**
     * Null on success and while not done.
     */
    public com.brasavo.smarty.sdk.Error getError() {
        return error;
    }

    /**
     * Has no effect on a result that is done or already cancelled.
     */
    public void cancel() {
        if (done || cancelled) {
            return;
        }

        logger.trace("Cancel. pendingResult: {}", this);
        cancelled = true;
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public OnFinishListener<T> getOnFinishListener() {
        return onFinishListener;
    }

    /**
     * A listener set on a result that is already done is called at once.
     */
    public void setOnFinishListener(OnFinishListener<T> listener) {
        onFinishListener = listener;
        if (done && listener != null) {
            listener.onFinish(result, error);
        }
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    /**
     * Called by the task. Has no effect on a result that is done or cancelled.
     */
    public void finish(T result, com.brasavo.smarty.sdk.Error error) {
        if (done || cancelled) {
            logger.trace("Finish ignored. pendingResult: {}, done: {}, cancelled: {}", this, done, cancelled);
            return;
        }

        this.done = true;
        this.result = result;
        this.error = error;
        if (onFinishListener != null) {
            onFinishListener.onFinish(result, error);
        }
    }
}
