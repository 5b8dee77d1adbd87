/*
 * Wraps one process-wide cached thread pool that runs submitted tasks, creating threads as needed
 * and reusing idle ones.
 */
package com.cydelor.common.push.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的线程池，动态放线程
 */
public class CacheThreadPool {

    private ExecutorService cachePool;

    private CacheThreadPool(){
        cachePool = Executors.newCachedThreadPool();
    }

    public static CacheThreadPool getInstance(){
        return CacheThreadPoolHolder.threadPool;
    }

    public void addTask(Runnable task){
        cachePool.execute(task);
    }

    /**
     * The holder class is initialised only when getInstance first reads it, so the pool is created
     * lazily and exactly once.
     */
    private static class CacheThreadPoolHolder{
        private static final CacheThreadPool threadPool = new CacheThreadPool();
    }
}
