/*
 * Hands out the SDK's executors: one thread for disk work, three pooled threads for network calls,
 * a separate single thread for the WebSocket, and the main thread.
 */
package com.landaria.echatsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's threads: disk, network, the WebSocket's own and the main thread. */
public class AppExecutors {
    /**
     * Static, so every AppExecutors instance shares these threads. The single-thread executors run
     * their tasks in submission order.
     */
    private static final ExecutorService DISK_IO = Executors.newSingleThreadExecutor();
    private static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(3);
    private static final ExecutorService WS_NETWORK_IO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always queued on the main looper, so even a call made on the main thread runs later
            // rather than inline.
            handler.post(command);
        }
    };

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor networkIO() {
        return NETWORK_IO;
    }

    public Executor wsNetworkIO() {
        return WS_NETWORK_IO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
