/*
 * Sends a heartbeat event to observers every two minutes on one daemon Timer thread; it is started
 * once and can be stopped for good.
 */
package com.velvonex.sdk.base;

import com.velvonex.sdk.afevent.AfActionUtils;
import com.velvonex.sdk.observer.ObserverManager;
import com.velvonex.sdk.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatTask {
    private static HeartBeatTask instance;
    //  定义一个全局的Timer对象
    private Timer timer;
    /**
     * 120 000 ms, two minutes between beats.
     */
    private static final long HEARTBEAT_INTERVAL = 120 * 1000;
    private boolean started;

    private HeartBeatTask() {
        // Passing true makes the timer thread a daemon, so it does not keep the process alive.
        timer = new Timer(true);
    }

    public static HeartBeatTask getInstance() {
        if (instance == null) {
            instance = new HeartBeatTask();
        }
        return instance;
    }

    /**
     * 开启定时器
     */
    public void start() {
        // started blocks a second schedule on the same timer; after stopHeartbeat the timer is
        // null, so start does nothing from then on.
        if (timer != null && !started) {
            started = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("doJob");
                    // Each beat builds its event from AfActionUtils and passes it to all observers
                    // on the timer thread.
                    ObserverManager.getInstance().notifyObservers(AfActionUtils.getInstance().onHeartSend());
                }
            }, 0, HEARTBEAT_INTERVAL);//说明定时器第一次执行需要等待 delay毫秒，再以后每隔 间隔毫秒 执行一次schedule方法
        }
    }

    /**
     * 停止定时器
     */
    public void stopHeartbeat() {
        if (timer != null) {
            Log.d("stopHeartbeat");
            timer.cancel();
            timer = null;
        }
    }
}
