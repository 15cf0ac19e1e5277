/*
 * A process-wide singleton countdown service: callers register a listener under a key with a delay
 * in seconds, and a daemon timer ticks once a second, decrementing every registered task. Each
 * tick reports the remaining time, or removes the task and calls onTimeOver once the count reaches
 * zero. The task map is synchronized because the timer thread and callers both touch it, and
 * listeners run on the timer thread. destroy cancels the timer and clears the singleton, so a
 * later getInstance starts a fresh one.
 */
package com.game.sdk.common.utils;

import android.text.TextUtils;

import com.game.sdk.common.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalTimer {

    public static final String TAG = "XSDK";

    public interface TTimerListener {
        void onTimeOver();
        void onLeftTimeChanged(TDelayTask task);
    }

    public static class TDelayTask {
        public String key;
        public int delaySecs;
        /**
         * Atomic because the timer thread decrements it while other threads may read it through
         * getLeftSecs.
         */
        public AtomicInteger leftSecs;
        public TTimerListener listener;
        public TDelayTask(String key, int secs, TTimerListener task) {
            this.key = key;
            delaySecs = secs;
            leftSecs = new AtomicInteger(secs);
            listener = task;
        }

        public int getLeftSecs() {
            return leftSecs.get();
        }
    }

    private static GlobalTimer instance;
    private Map<String, TDelayTask> tasks;
    private Timer timer;

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            doInTask();
        }
    };

    private GlobalTimer() {
        tasks = Collections.synchronizedMap(new HashMap<String, TDelayTask>());
        timer = new Timer(true);
        // The first tick runs immediately and then every 1000 ms; a newly added task is first
        // decremented at the next tick, which may come in under a second.
        timer.schedule(task, 0, 1000);
    }

    private void doInTask() {
        try {
            // Iterating a snapshot lets listeners and other threads add or remove keys during the
            // loop; with delaySecs 3, ticks leave 2 and 1 (onLeftTimeChanged), then 0
            // (onTimeOver).
            List<TDelayTask> tasks = new ArrayList<TDelayTask>(this.tasks.values());
            for (TDelayTask task : tasks) {
                //任务到时间
                if (task.leftSecs.decrementAndGet() <= 0) {
                    //自动清除任务
                    this.tasks.remove(task.key);
                    // Removal happens before the callback, so the listener can re-register the
                    // same key through delayRun.
                    task.listener.onTimeOver();
                }
                //还在计时
                else {
                    task.listener.onLeftTimeChanged(task);
                }
            }
        } catch (Exception e) {
            // One catch covers the whole loop, so a throwing listener skips the remaining tasks
            // for that tick, but the timer keeps running.
            e.printStackTrace();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized GlobalTimer getInstance() {
        if(instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    /**
     * 延迟执行任务
     * @param key 唯一Key值，必须
     * @param delaySecs 延迟时间（秒），小于等于0时立即执行
     * @param task 任务，必须
     */
    public void delayRun(String key, int delaySecs, TTimerListener task) {
        if(TextUtils.isEmpty(key) || null == task) {
            Log.e("XSDK", "delay run failed. key and runTask cannot be null or empty");
            return;
        }
        //已经存在该key的任务
        if(tasks.containsKey(key)) {
            Log.w("XSDK", "delay already in map.");
            tasks.remove(key);
        }
        //大于0才延时，否则立即执行
        if(delaySecs > 0) {
            // Re-registering an existing key restarts its countdown from the new delay.
            tasks.put(key, new TDelayTask(key, delaySecs, task));
        }
        else {
            // Runs on the caller's thread, not the timer thread.
            task.onTimeOver();
        }
    }

    /**
     * 删除定时器（ 将其停止）
     */
    public void destroy() {
        try {
            tasks.clear();
            // Cancelling is permanent, so the next getInstance() builds a new timer.
            timer.cancel();
            instance = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------
    //  Helper
    // --------------------------

    public TDelayTask getTask(String delayKey) {
        if(tasks.containsKey(delayKey)) {
            return tasks.get(delayKey);
        }
        return null;
    }

    public void remove(String key) {
        if(tasks.containsKey(key)) {
            tasks.remove(key);
        }
    }
}
