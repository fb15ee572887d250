/*
 * Runs consume-event pushes on a background looper thread of its own, after a delay, and retries
 * them when they fail. syncConsumeEvents posts one MSG_SYNC_CONSUME_EVENTS message that carries
 * the retry count in arg1 and the free-plan flag in obj. MyHandler then pushes all consume events
 * for that path and records the time of success in shared preferences. On failure it requeues
 * itself until the retry count runs out. At most one such message waits in the queue at a time.
 */
package com.melnotro.sdk.android.model.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.ApplicationModel;
import com.melnotro.sdk.android.util.Util;

public class Worker extends HandlerThread {
    public static final int MSG_SYNC_CONSUME_EVENTS = 100;
    private static final String TAG = "Dorvenia-SDK/" + Worker.class.getSimpleName();
    private Handler mHandler;

    public Worker(String name, ApplicationModel appModel) {
        super(name);
        // The thread must be started before getLooper, which waits until the looper exists;
        // binding the handler to that looper makes all pushes run off the caller's thread.
        start();
        mHandler = new MyHandler(getLooper(), appModel);
    }

    public void syncConsumeEvents(int delaySeconds, boolean isFreePlanEvent) {
        Log.d(TAG, "syncConsumeEvents, delaySeconds: " + delaySeconds);
        // A sync that is already pending, fast or slow, absorbs this call, so its earlier delay
        // and path stand.
        if (mHandler.hasMessages(MSG_SYNC_CONSUME_EVENTS)) {
            return;
        }

        Config.ConsumePing consumePing;
        if (isFreePlanEvent) {
            consumePing = ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig();
        } else {
            consumePing = ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
        }

        // Only the retry count is taken from config here; the retry interval is read again in the
        // handler when a failure occurs.
        final Message msg = mHandler.obtainMessage(MSG_SYNC_CONSUME_EVENTS, consumePing.getRetryCount(), 0,
                isFreePlanEvent);
        // The delay is given in seconds and sent in milliseconds, so 5 becomes 5000.
        mHandler.sendMessageDelayed(msg, delaySeconds * 1000);
    }

    private static class MyHandler extends Handler {
        private ApplicationModel mAppModel;

        MyHandler(Looper looper, ApplicationModel appModel) {
            super(looper);
            mAppModel = appModel;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_CONSUME_EVENTS:
                    int retryCount = msg.arg1;
                    Boolean isFreePlanEvent = (Boolean) msg.obj;
                    Config.ConsumePing consumePing;
                    String prevTSKey;
                    if (isFreePlanEvent) {
                        Log.w(TAG, "Processing the CONSUME QUEUE - SLOW Path");
                        consumePing = ConfigHandler.getConfig().getAppSDK().getSlowConsumePingConfig();
                        prevTSKey = Constants.PREF_KEY_PREV_SLOW_CONSUME_PING_TS;
                    } else {
                        Log.w(TAG, "Processing the CONSUME QUEUE - FAST Path");
                        consumePing = ConfigHandler.getConfig().getAppSDK().getFastConsumePingConfig();
                        prevTSKey = Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS;
                    }

                    try {
                        mAppModel.getUsageModel().pushAllConsumeEvents(isFreePlanEvent);
                        // The timestamp is written only after a successful push, under a key
                        // chosen by path, and commit writes it synchronously on this thread.
                        Util.getSharedPref(mAppModel.getApplicationContext()).edit()
                                .putLong(prevTSKey, System.currentTimeMillis()).commit();
                    } catch (Exception e) {
                        Log.wtf(TAG, e);
                        // With a configured retry count of 3, the first attempt plus up to three
                        // retries run; after that a failure is only logged.
                        if (retryCount > 0) {
                            retryCount--;
                            Message newMsg = obtainMessage(MSG_SYNC_CONSUME_EVENTS, retryCount, 0, isFreePlanEvent);
                            // Clears any sync queued in the meantime, of either path, so only this
                            // retry remains pending.
                            removeMessages(MSG_SYNC_CONSUME_EVENTS);
                            sendMessageDelayed(newMsg, consumePing.getRetryInterval() * 1000);
                        }
                    }
                    break;
            }
        }
    }
}
