package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * Fails with a known error. The pending result finishes in a later turn of the event loop, never
 * inside run, so the caller can set its listeners first, as for any other task.
 */
public class ErrorTask<T> extends Task<T> {

    private final Error error;
    private final EventLoop.Handler handler;

    public ErrorTask(Error error, EventLoop.Handler handler) {
        this.error = error;
        this.handler = handler;
    }

    @Override
    public void run(final PendingResult<T> pendingResult) {
        handler.postEvent(new Runnable() {
            @Override
            public void run() {
                pendingResult.finish(null, error);
            }
        });
    }
}
