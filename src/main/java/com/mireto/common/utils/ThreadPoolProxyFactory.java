/*
 * Lazily creates one shared pool of three threads and returns the same instance on every call.
 */
package com.mireto.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolProxyFactory {

    private static ExecutorService normalThreadPool;

    /**
     * synchronized keeps two first callers from creating two pools; tasks beyond three threads
     * wait in the pool's queue.
     */
    public static synchronized ExecutorService getNormalThreadPoolProxy() {
        if (normalThreadPool == null) {
            normalThreadPool = Executors.newFixedThreadPool(3);
        }
        return normalThreadPool;
    }
}
