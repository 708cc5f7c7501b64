/*
 * Creates a new pending result for each task, runs the task with it and returns it. A task that
 * finishes inside run hands back a result that is already done, and PendingResult calls any later
 * listener at once.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks and hands out their pending results.
 */
public class TaskManager {
    private static final Logger logger = LoggerFactory.getLogger(TaskManager.class);

    public <T> PendingResult<T> runTask(Task<T> task) {
        logger.trace("Run task. task: {}", task);
        PendingResult<T> pendingResult = new PendingResult<>();
        task.run(pendingResult);
        return pendingResult;
    }
}
