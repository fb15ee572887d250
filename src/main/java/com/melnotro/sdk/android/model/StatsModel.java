/*
 * Shows a small usage widget for an app and product, removes it automatically after five seconds,
 * and can open a stats dialog activity for the same ids. addWidget and showDialog do their work on
 * mHandler's thread. The timer fires on its own thread and posts the removal back through
 * mHandler. The ids recorded by addWidget are the ones showDialog later passes as intent extras,
 * and the widget field acts as the guard that keeps at most one widget shown.
 */
package com.melnotro.sdk.android.model;

import android.content.Intent;
import android.os.Handler;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.util.UXUtil;
import com.melnotro.sdk.android.util.Util;
import com.melnotro.sdk.android.ux.StatsDialogActivity;
import com.melnotro.sdk.android.ux.StatsWidget;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stats Model System
 *
 */
public class StatsModel {
    private static final String TAG = "Dorvenia-SDK/" + StatsModel.class.getSimpleName();
    private ApplicationModel mAppModel;
    /**
     * Non-null exactly while a widget is shown; addWidget ignores calls while it is set, and
     * removeWidget clears it.
     */
    private StatsWidget statsWidget;
    /**
     * One-shot delay of 5000 ms between adding the widget and its automatic removal.
     */
    private static final long DELAY_IN_MILLISEC = 5000;
    private WidgetTimerTask widgetTimerTask;
    /**
     * A new Timer is created for each added widget and cancelled by removeWidget, which stops a
     * pending dismissal when removal happens first.
     */
    private Timer widgetTimer;

    /**
     * These are the extra keys under which showDialog puts the recorded ids into the dialog
     * intent.
     */
    public static final String DEVELOPER_ID_KEY = "developerIdKey";
    public static final String APP_ID_KEY = "appIdKey";
    public static final String PRODUCT_ID_KEY = "productIdKey";

    /**
     * These stay null until addWidget runs, and showDialog then sends null extras.
     */
    private String developerId;
    private String appId;
    private String productId;

    public StatsModel(ApplicationModel applicationModel) {
        mAppModel = applicationModel;
    }

    /**
     * Add the stats widget to the Display
     */
    public void addWidget(final String developerid, final String appid, final String productid) throws MelnotroException {
        try {
            // The outer catch only covers posting the task; failures inside the task are logged
            // there and never reach the caller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (statsWidget == null) {
                            statsWidget = new StatsWidget(StatsModel.this, mAppModel.getApplicationContext());

                            developerId = developerid;
                            appId = appid;
                            productId = productid;

                            long usage = 0;
                            // The cache key is appid and productid joined with no separator, and
                            // usage is read after the first "/"; for example "x/90000" gives
                            // 90000, and a malformed value throws and is caught below.
                            String localCachedValue = Util.getSharedPref(mAppModel.getApplicationContext()).getString(appid + productid, null);
                            if (localCachedValue != null) {
                                usage = Long.parseLong(localCachedValue.split("/")[1]);
                            }
                            // The widget shows usage formatted by UXUtil, which is 0 when nothing
                            // is cached.
                            statsWidget.createAndAdd((String) UXUtil.getDisplayTime(usage));

                            // Start the timer task to dismiss the window
                            widgetTimerTask = new WidgetTimerTask();
                            widgetTimer = new Timer();
                            widgetTimer.schedule(widgetTimerTask, DELAY_IN_MILLISEC);

                            Log.d(TAG, "Added new Stats Widget to the WindowManger");
                        } else {
                            Log.d(TAG, "Stats Widget already added to the Window Manager, ignoring the call");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "!!!!Error creating and adding the Stats Widget!!!!", e);
                        // Clearing the field lets a later addWidget retry instead of being ignored
                        // as a duplicate.
                        statsWidget = null;
                    }
                }
            });
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }

    /**
     * Remove the stats widget from the display
     */
    public void removeWidget() throws MelnotroException {
        // removeWidget can be called when no widget is shown; it only logs in that case and still
        // cancels any timer.
        try {
            if (statsWidget != null) {
                Log.d(TAG, "Removed the current Stats Widget from the WindowManger");
                statsWidget.destroy();
                statsWidget = null;
            } else {
                Log.d(TAG, "Stats Widget is not added to the Window Manager, can't be removed");
            }
            if (widgetTimer != null) {
                widgetTimer.cancel();
            }
        } catch (Exception e) {
            throw new MelnotroException(e);
        }

    }

    /**
     * Timer task to remove the stats widget
     */
    private class WidgetTimerTask extends TimerTask {
        @Override
        public void run() {
            // Removed on the handler's thread, where the widget was added.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeWidget();
                    } catch (MelnotroException e) {
                        Log.wtf(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs
     * StatsModel, so that thread needs a Looper. Field initializers run before the constructor
     * body, whatever their position in the class.
     */
    private Handler mHandler = new Handler();

    /**
     * Show the stats Dialog
     */
    public void showDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the widget and cancels its pending timer before the dialog starts.
                    removeWidget();

                    Log.i(TAG, "Starting the Dialog Activity");

                    Intent dialogIntent = new Intent(mAppModel.getApplicationContext(), StatsDialogActivity.class);
                    // Required because the activity is started from the application context rather
                    // than from an Activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.putExtra(DEVELOPER_ID_KEY, developerId);
                    dialogIntent.putExtra(APP_ID_KEY, appId);
                    dialogIntent.putExtra(PRODUCT_ID_KEY, productId);
                    mAppModel.getApplicationContext().startActivity(dialogIntent);
                } catch (Exception e) {
                    Log.e(TAG, "Stats Dialog Activity failed to start");
                }
            }
        });

    }
}
