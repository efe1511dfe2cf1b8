/*
 * Runs named tasks on a shared pool of three threads. For each task, a separate watcher thread
 * waits up to 30 seconds and logs success or timeout. The pool is created lazily on first use
 * through a holder class. A timeout only writes a log line, and the task keeps running or waiting
 * in the pool. Task failures are passed to handleThrowable.
 */
package com.cmcm.cmgame.utils;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 线程池工具类
 */
public class ThreadPoolUtils {

    private static class ExecutorHolder {
        /**
         * Class initialization creates the executor once, on the first getExecutor call.
         */
        private static final ScheduledThreadPoolExecutor executor = createExecutor();
    }

    private static ScheduledThreadPoolExecutor getExecutor() {
        return ExecutorHolder.executor;
    }

    private static ScheduledThreadPoolExecutor createExecutor() {
        // Three core threads with an unbounded queue, so at most three tasks run at once and the
        // rest wait.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3) {

            @Override
            protected void afterExecute(final Runnable runnable,final Throwable t) {
                // FutureTask catches the task's exception itself, so t is null here. get() on the
                // finished future rethrows that exception wrapped in ExecutionException without
                // blocking.
                if (t == null && runnable instanceof Future<?>) {
                    try {
                        Future<?> future = ((Future<?>)runnable);
                        future.get();
                    } catch (ExecutionException e) {
                        handleThrowable(e.getCause());
                    } catch (Exception e) {
                        handleThrowable(e.getCause());
                    }
                }
            }
        };

        // Idle core threads stay alive instead of timing out.
        executor.allowCoreThreadTimeOut(false);

        return executor;
    }

    public static void execute(NamedRunnable runnable) {
        runWithTimeout(runnable,30000);
    }

    private static void runWithTimeout(final NamedRunnable runnable,final long timeout) {

        // A new watcher thread per call, so execute returns at once and the caller never blocks on
        // the wait.
        Thread thread = new Thread() {

            @Override
            public void run() {
                FutureTask task = new FutureTask(new Callable() {
                    @Override
                    public Object call() {
                        return runTask();
                    }

                    public String runTask() {

                        if (runnable != null) {
                            runnable.run();
                        }

                        return "success";

                    }
                });

                getExecutor().execute(task);

                try {
                    // The wait includes time spent queued behind other tasks, so a busy pool can
                    // log a timeout for a task that has not yet started.
                    task.get(timeout,TimeUnit.MILLISECONDS);
                    Log.d("gamesdk_ThreadPool",runnable.getTaskName() + " run success");
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    handleThrowable(e.getCause());
                } catch (TimeoutException e) {
                    Log.e("gamesdk_ThreadPool",runnable.getTaskName() + " timeout");
                }

            }
        };

        thread.start();
    }

    private static void handleThrowable(Throwable cause) {}

    public interface NamedRunnable extends Runnable {
        String getTaskName();
    }
}
