/*
 * Gives the app one lazily created task pool. getThreadProxyPool builds the single ThreadProxyPool
 * on first use, and that pool builds its ThreadPoolExecutor on the first execute, or again after
 * the executor has been shut down.
 */
package com.solrinor.common.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private static volatile ThreadProxyPool threadProxyPool = null;
    private static final Object object = new Object();

    public static ThreadProxyPool getThreadProxyPool(){
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads that both saw null from creating two pools.
        if (threadProxyPool == null) {
            synchronized (object) {
                if (threadProxyPool == null) {
                    // Core 2, max equal to the CPU count but never below core, and keep-alive 5 in
                    // milliseconds (see TimeUnit below). ThreadPoolExecutor requires max >= core.
                    threadProxyPool = new ThreadProxyPool(2,Math.max(2, Runtime.getRuntime().availableProcessors()),5l);
                }
            }
        }
        return threadProxyPool;
    }

    public static class ThreadProxyPool {

        private int corePoolSize;//核心线程池数量，表示能够同时执行的任务数量
        private int maximumPoolSize;//最大线程池数量，其实是包含了核心线程数在内的
        private long keepAliveTime;//存活时间表示最大线程池中等待任务的存活时间
        private ThreadPoolExecutor executor;

        public ThreadProxyPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * 提交任务的方案
         */
        public synchronized void execute(Runnable runnable) {
            // A null task is ignored without an error.
            if (runnable == null)
                return;

            /**
             * 1.预先知道任务的多少
             * 2.预先设置核心线程数的数量
             * 3.任务的操作是属于耗时的异步操作
             *
             * ThreadPoolExecutor.AbortPolicy  丢弃任务，并抛出拒绝执行 RejectedExecutionException 异常信息
                ThreadPoolExecutor.DiscardPolicy  丢弃任务，但是不抛出异常
                ThreadPoolExecutor.DiscardOldestPolicy丢弃队列最前面的任务，然后重新提交被拒绝的任务
                ThreadPoolExecutor.CallerRunsPolicy 由调用线程（提交任务的线程）处理该任务
             */
            if (executor == null || executor.isShutdown()) {
                // The queue has no bound, so it never fills and threads beyond corePoolSize are
                // not started; AbortPolicy rejects tasks only once the executor has been shut
                // down.
                executor = new ThreadPoolExecutor(corePoolSize,
                        maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        Executors.defaultThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            executor.execute(runnable);

        }
    }
}
