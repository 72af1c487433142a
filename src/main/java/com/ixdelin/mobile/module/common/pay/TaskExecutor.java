/*
 * Wraps a single-thread executor, so queued runnables such as bill requests run one at a time, in
 * submission order.
 */
package com.ixdelin.mobile.module.common.pay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {

    private ExecutorService executor;

    public TaskExecutor() {
        this.executor = Executors.newSingleThreadExecutor();
    }


    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
