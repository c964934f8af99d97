package com.mobile.hyt.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder for one scheduled pool of 2 threads and one single-thread executor.
 */
public class BaseThreadPool {
	private static int length=2;
    private static BaseThreadPool instance;
    private static ScheduledExecutorService fixedThreadPool;
    private static ExecutorService singleThreadExecutor;

    private BaseThreadPool() {
    }

    /**
     * Every call also creates whichever executor is still null, so both exist once this returns.
     */
    public static BaseThreadPool getInstance() {
        if (instance == null) {
        	instance = new BaseThreadPool();
        }
        if(fixedThreadPool == null){
        	fixedThreadPool = Executors.newScheduledThreadPool(length);
        }
        if(singleThreadExecutor == null){
        	singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return instance;

    }

    /**
     * 按固定周期重复执行任务。
     * @param target 你需要执行的任务
     * @param delaytime  首次执行前推迟的时间（秒）
     * @param allTime 两次执行之间的周期（秒）
     */
    public ScheduledFuture<?> doTask(Runnable target,long delaytime,long allTime){
        // Times are in seconds. Runs of one task never overlap: a slow run delays the next, and a
        // run that throws cancels all later runs.
        return fixedThreadPool.scheduleAtFixedRate(target,
        		delaytime, allTime, TimeUnit.SECONDS);
    }
    
    /**
     * 在单线程池中执行任务，优先级为5。
     * @param thread 你需要执行的任务
     */
    public void doTaskBySinglePool(Thread thread){
    	doTaskBySinglePool(thread, 5);
    }
    
    /**
     * 在单线程池中执行任务。
     * @param thread 你需要执行的任务
     * @param priority 优先级  1-10的范围，超出范围时使用5
     */
    public void doTaskBySinglePool(Thread thread,int priority){
    	// Thread.setPriority rejects values outside 1 to 10, so out-of-range input such as 0 or 11
    	// becomes 5.
    	if(priority>10||priority<1){
    		priority =5;
    	}
    	thread.setPriority(priority);
    	// Tasks submitted here run one at a time, in submission order, on the executor's own
    	// worker, which takes the thread's priority for the run.
    	singleThreadExecutor.execute(new Runnable() {
    		@Override
    		public void run() {
    			Thread.currentThread().setPriority(thread.getPriority());
    			thread.run();
    		}
    	});
    }
}
