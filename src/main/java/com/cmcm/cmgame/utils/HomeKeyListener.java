/*
 * Detects Home presses by listening for the broadcast sent when system dialogs close. Only
 * broadcasts whose "reason" extra is "homekey" are forwarded to the single callback. register and
 * unregister must be paired on the same context, because Android throws IllegalArgumentException
 * when unregistering a receiver that was never registered. The callback is read each time a
 * broadcast arrives, so it may be set before or after register. A null callback turns Home presses
 * into no-ops.
 */
package com.cmcm.cmgame.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyListener {
    private Context context;
    private HomeKeyReceiver receiver;
    private OnHomePressedListener homeKeyCallback;

    public HomeKeyListener(Context context) {
        this.context = context;
        // The receiver is created once per instance so that unregister removes the same object
        // that register added.
        receiver = new HomeKeyReceiver();
    }

    public void register() {

        // A null context makes register, and likewise unregister, a no-op.
        if (null != context) {
            context.registerReceiver(receiver,
                                     new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private void handleCloseSystemDialogs(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                // home键事件
                if (null != homeKeyCallback) {
                    homeKeyCallback.onHomePressed();
                }
            }
        }
    }

    /**
     * 设置监听
     *
     * @param listener OnHomePressedListener
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.homeKeyCallback = listener;
    }

    /**
     * 注销广播
     */
    public void unregister() {
        if (null != context) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 自定义回调
     */
    public interface OnHomePressedListener {
        /**
         * 回调方法
         */
        void onHomePressed();
    }

    /**
     * 监听系统广播并对其进行处理
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,Intent intent) {
            handleCloseSystemDialogs(intent);
        }
    }
}
