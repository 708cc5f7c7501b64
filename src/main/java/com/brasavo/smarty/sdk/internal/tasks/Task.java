package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * Work whose outcome is delivered through a pending result. The task finishes the pending result
 * it is run with, at once or later.
 */
public abstract class Task<T> {

    public abstract void run(PendingResult<T> pendingResult);
}
