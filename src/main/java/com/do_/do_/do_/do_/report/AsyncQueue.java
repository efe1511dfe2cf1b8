/*
 * Buffers elements passed to add and hands them, one at a time and in arrival order, to a consumer
 * on a single background thread. The first add starts that thread, and the thread ends itself
 * after an idle period. The queue object is both the lock and the wait/notify monitor shared by
 * add and the worker. The thread field is set and cleared only under that lock, so a new worker
 * starts only when none is running. The first worker sleeps three seconds before draining; later
 * workers start at once.
 */
package com.do_.do_.do_.do_.report;

import com.do_.do_.do_.do_.utils.InfocLog;

import java.util.LinkedList;
import java.util.Queue;

public final class AsyncQueue<E> {

    public interface Consumer<E> {
        void accept(final E el);
    }

    /**
     * Idle wait in milliseconds: if the queue is still empty after this long, the worker clears
     * thread and exits, so the next add starts a fresh one.
     */
    int idleTimeout = 17000;  //设置为0时不退出
    /**
     * The first run clears this, so only the first worker ever created gets the startup delay.
     */
    boolean delayStart = true;
    final Consumer<E> consumer;
    Thread thread = null;
    final Queue<E> queue = new LinkedList<>();

    public final void add(final E el) {
        // A null element is dropped without queuing anything or starting a thread.
        if (el == null) {
            return;
        }
        synchronized (queue) {
            queue.offer(el);
            // Null means no worker exists, or the last one cleared the field under this same lock
            // before returning.
            if (null == thread) {
                thread = new Thread() {
                    @Override
                    public final void run() {
                        InfocLog.logDebug("创建消费队列线程");
                        if (delayStart) {
                            delayStart = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }

                        while (true) {
                            E e;
                            synchronized (queue) {
                                if (queue.isEmpty()) {
                                    try {
                                        // The wait releases the lock, so add can offer an element
                                        // and notify while the worker sleeps.
                                        queue.wait(idleTimeout);
                                        if (queue.isEmpty()) {
                                            thread = null;
                                            return;
                                        }
                                    } catch (InterruptedException ex) {
                                        // An interrupt ends the worker the same way an idle
                                        // timeout does; anything still queued waits for the next
                                        // add to start a new worker.
                                        thread = null;
                                        return;
                                    }
                                }
                                e = queue.poll();
                            }

                            // Called outside the lock, so add is not blocked while an element is
                            // being handled. An element that throws is logged and the worker goes
                            // on with the next one.
                            if (null != consumer) {
                                try {
                                    consumer.accept(e);
                                } catch (RuntimeException ex) {
                                    InfocLog.logException(ex);
                                }
                            }
                        }
                    }
                };
                thread.start();
            }
            // Wakes a waiting worker. If the worker is busy consuming, this notify has no effect,
            // but the worker rechecks isEmpty before it waits again, so the element is still
            // taken.
            queue.notify();
        }
    }

    /**
     * The consumer may be null; the worker then polls elements and discards them.
     */
    AsyncQueue(final Builder<E> builder) {
        consumer = builder.consumer;
    }

    static final class Builder<E> {
        Consumer<E> consumer = null;
    }
}
