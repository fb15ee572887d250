/*
 * Checks whether a product's units may be used up, records each use locally and keeps the locally
 * stored unit counts in step with the server. canConsume first reads the cached AvailableUnit row.
 * When that row falls short, it pushes pending paid-plan consume events, refreshes the counts from
 * the server and checks again, and it reports every refusal as a coded exception. consume runs
 * that check, then stores a ConsumeEvent, adds to a per-day usage counter in shared preferences,
 * schedules a background sync and deducts the units from the row. procure skips the local event
 * and deduction and sends the event straight to the server. The database, session, worker, HTTP
 * client and app context all come from the shared ApplicationModel.
 */
package com.melnotro.sdk.android.model;

import android.content.SharedPreferences;

import com.melnotro.config.Config;
import com.melnotro.config.ConfigHandler;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.db.DBUtil;
import com.melnotro.sdk.android.util.Util;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UsageModel {

    private static final String TAG = "Dorvenia-SDK/" + UsageModel.class.getSimpleName();

    /**
     * Supplies the database helper, session, worker, HTTP client and application context that
     * every method here goes through, so it must be set before any call.
     */
    private ApplicationModel mAppModel;

    public UsageModel(ApplicationModel aAppModel) {
        this.mAppModel = aAppModel;
    }

    /**
     * Returns normally only when consumption is allowed, and each refusal is an exception with its
     * own code. Example with units 5: local avail 3 leads to push, sync and a re-read; avail 10
     * after that allows it; otherwise a max allowed of 8 gives 1632; otherwise a plan remaining of
     * 2 gives 1633; otherwise 1602.
     */
    public void canConsume(String developerId, String storeId, String appId, String productId, int units)
            throws MelnotroException {
        Log.i(TAG, "canConsume, productId: " + productId
                + " ,units: " + units);

        // The first check uses only the local table, so a product with enough cached units is
        // allowed without any network call.
        AvailableUnit au = getLocalAvailableUnit(developerId, storeId, appId, productId);
        Log.d(TAG, "Local Available units: " + au);
        if (au == null) { // Some miss
            throw new MelnotroException(1501,
                    "Product is not subscribed. Choose a plan");
        }

        if (au.getAvailUnits() >= units) {
            Log.i(TAG, "Hurray! Product allowed to be consumed");
            return;
        }

        // Probably this product can be leased;
        Log.i(TAG, "Going for RE-LEasing of the product");

        // Push the all latest consume Events
        try {
            // Only paid-plan events (false) are pushed here, so they reach the server before the
            // counts are fetched again; a push failure is only logged so the sync still runs.
            pushAllConsumeEvents(false);
        } catch (MelnotroException e) {
            // log the err and proceed for the sync;
            Log.wtf(TAG, e);
        }
        try {
            // A sync failure ends the check with that error, but an invalid session makes the sync
            // return quietly, and the re-read below then sees the same local row.
            syncAvailableUnits();
        } catch (MelnotroException e) {
            // server UpdateAvailable unit failed. Not allowed for consuming
            throw e;
        }

        // Read again because syncAvailableUnits writes the fetched counts through
        // saveAvailableUnits, replacing the row read earlier.
        au = getLocalAvailableUnit(developerId, storeId, appId, productId);
        Log.d(TAG, "After re-leasing, Available units: " + au);
        if (au == null) { // Some miss
            throw new MelnotroException(1633,
                    "Not allowed to consume, user needs to subscribe to a paid plan");
        }

        if (au.getAvailUnits() >= units) {
            Log.i(TAG, "Hurray! Product allowed to be consumed");
            return;
        }

        // If user allowed to procure, give least priority
        if (au.getMaxAllowedUnits() >= units) {
            // Reached only when the available units still fall short after the sync; this test
            // comes before the plan test, so 1632 wins when both conditions hold.
            Log.i(TAG, "Not allowed to consume, but can try PROCURING");
            throw new MelnotroException(
                    1632,
                    "Not allowed to consume, but can try PROCURING");
        }

        // If user's all plans are eausted
        if (au.getPlanRemainingUnits() < units) {
            Log.i(TAG, "Not allowed to consume, user needs to subscribe to a paid plan");
            throw new MelnotroException(
                    1633,
                    "Not allowed to consume, user needs to subscribe to a paid plan");
        }

        // Left when max allowed units are below the request but plan remaining units still cover
        // it.
        Log.e(TAG, "Kitty topup required");
        throw new MelnotroException(1602,
                "Topup your kitty");
    }

    /**
     * Requires a valid session. If canConsume throws, nothing is recorded or deducted. After it
     * succeeds, the row is read again to get its tracker cookie and to deduct from it.
     */
    public void consume(String appKeyDigest, String productId, int units)
            throws MelnotroException {
        Log.i(TAG, "consume");
        AvailableUnit au;
        boolean isFreePlanEvent;

        // First check session
        mAppModel.checkValidSession();

        AppAuthResponse appAuth = DBUtil.getAppAuthResponse(
                mAppModel.getDatabaseHelper(), appKeyDigest);

        canConsume(appAuth.getDeveloperId(), appAuth.getStoreId(), appAuth.getAppId(),
                productId, units);

        // Now canConsume is succeeded. Get the record for track cookie and update it.
        au = getLocalAvailableUnit(appAuth.getDeveloperId(),
                appAuth.getStoreId(), appAuth.getAppId(), productId);

        // Check if it is free plan's event
        isFreePlanEvent = mAppModel.getPlansModel().isFreePlanSubscribed(au);

        // The event is stored locally and sent later by pushAllConsumeEvents; the free-plan flag
        // decides which queue it joins and which ping config applies.
        ConsumeEvent ce = new ConsumeEvent();
        ce.setDeveloperId(appAuth.getDeveloperId());
        ce.setStoreId(appAuth.getStoreId());
        ce.setAppId(appAuth.getAppId());
        ce.setProductId(productId);
        ce.setEventTime(new Date());
        ce.setProductId(productId);
        ce.setConsumedUnits(units);
        // A fresh random UUID per event gives every queued consumption its own transaction id.
        ce.setTransactionId(Util.getUUIDVariant4());
        ce.setTrackerCookie(au.getTrackerCookie());
        ce.setFreePlanEvent(isFreePlanEvent);
        try {
            // A failed insert throws before the daily usage, ping scheduling and deduction steps,
            // so none of them happen.
            DBUtil.create(mAppModel.getDatabaseHelper(), ce);
        } catch (SQLException e) {
            throw new MelnotroException(ResultCodes.Consumption.NOT_ALLOWED,
                    "DB error, this should not happen", e);
        }

        // Track the daily usage for this app and product
        String theUIDKeyVal = appAuth.getAppId()
                + productId;
        // The key is appId and productId joined with no separator, the same form procure uses.
        updateLocalDailyUsage(theUIDKeyVal, units);

        // The sync is scheduled before the deduction is saved, so a failed update below does not
        // cancel it.
        checkForConsumePing(isFreePlanEvent);

        // deductUnits only changes the in-memory row; the update below is what persists the lower
        // count.
        au.deductUnits(units);
        try {
            DBUtil.update(mAppModel.getDatabaseHelper(), au);
        } catch (SQLException e) {
            Log.wtf(TAG, e);
            throw new MelnotroException(ResultCodes.Consumption.NOT_ALLOWED,
                    "Not able to update DB. This should not happen.");
        }
    }

    /**
     * Picks the slow ping config and timestamp key for free-plan events and the fast ones
     * otherwise. It then counts the pending events of that kind, including the one consume just
     * stored, to decide when the worker should sync. With a count of zero nothing is scheduled.
     */
    private void checkForConsumePing(boolean isFreePlanEvent) throws
            MelnotroException {
        long count;
        String prevTSKey;
        Config.ConsumePing consumePing;

        if (isFreePlanEvent) {
            consumePing = ConfigHandler.getConfig().getAppSDK().
                getSlowConsumePingConfig();
            prevTSKey = Constants.PREF_KEY_PREV_SLOW_CONSUME_PING_TS;
        } else {
            consumePing = ConfigHandler.getConfig().getAppSDK().
                getFastConsumePingConfig();
            prevTSKey = Constants.PREF_KEY_PREV_FAST_CONSUME_PING_TS;
        }
        count = DBUtil.countOfConsumeEvents(mAppModel.getDatabaseHelper(),
                isFreePlanEvent);

        // Example: with an events limit of 10, a tenth pending event triggers a sync with zero
        // delay.
        if (count >= consumePing.getEventsLimit()) {
            // Enough events pending, sync right away
            Log.d(TAG, "Consume Ping - Event count Expired");
            mAppModel.getWorker().syncConsumeEvents(0, isFreePlanEvent);
            return;
        } else if (count > 1){
            // Schedule the sync for the rest of the time limit since the last ping
            long startTime = Util.getSharedPref(
                    mAppModel.getApplicationContext()).getLong(prevTSKey, 0);
            // timeDiff is in seconds and is compared with the time limit. Example: a limit of 60
            // and a last ping 20 s ago gives a delay of 40; 90 s ago gives 0. A missing key reads
            // as 0, so timeDiff is huge and the delay is 0.
            long timeDiff = (System.currentTimeMillis() - startTime) / 1000;
            int delaySeconds = (int) ((timeDiff > consumePing.getTimeLimit())
                    ? 0:(consumePing.getTimeLimit() - timeDiff));

            mAppModel.getWorker().syncConsumeEvents(delaySeconds, isFreePlanEvent);
            return;
        } else if (count == 1) {
            // First pending event, schedule the sync after the full time limit
            mAppModel.getWorker().syncConsumeEvents(consumePing.getTimeLimit(),
                    isFreePlanEvent);
            return;
        }

        return;
    }

    /**
     * Unlike consume, this skips canConsume, stores no local event and deducts nothing; the server
     * call does the work.
     */
    public void procure(String appKeyDigest, String productId, int units)
            throws MelnotroException {
        Log.i(TAG, "procure");
        // First check session
        mAppModel.checkValidSession();

        AppAuthResponse appAuth = DBUtil.getAppAuthResponse(
                mAppModel.getDatabaseHelper(), appKeyDigest);

        String theUIDKeyVal = appAuth.getAppId()
                + productId;
        // Usage is counted before the request, so the daily total includes procurements whose
        // server call later fails.
        updateLocalDailyUsage(theUIDKeyVal, units);

        doServerConsumeProcure(URLMapper.API_PROCURE,
                appKeyDigest, productId, units);
    }

    /**
     * A plain database read with no server fallback; null means no row, which callers turn into
     * codes 1501 or 1633.
     */
    AvailableUnit getLocalAvailableUnit(String developerId,
                                        String storeId, String appId, String productId)
            throws MelnotroException {
        Log.i(TAG, "getAvailableUnit, productId: " + productId);
        AvailableUnit au;

        // Get the available units
        au = DBUtil.getAvailableUnits(mAppModel.getDatabaseHelper(),
                developerId, storeId, appId, productId);

        // Hurray! got it in cache
        if (au != null) {
            return au;
        }

        // Some miss
        Log.d(TAG, "Oops, misshit on the cache for au");
        return null;
    }

    /**
     * Returns without error when the session is invalid, so callers cannot tell a skipped sync
     * from a successful one. A non-zero status becomes an exception with the server's code, and
     * other exceptions are wrapped.
     */
    public void syncAvailableUnits() throws MelnotroException {
        try {
            Log.d(TAG, "Going for syncAvailableFromServer");

            if (!mAppModel.getSessionModel().isValidSession()) {
                Log.d(TAG, "Seesion invalid, Exiting the syncAvailableFromServer");
                return;
            }

            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);
            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(
                    URLMapper.getURL(URLMapper.API_AVAILABLE_UNITS), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(),
                        nwRespnse.getMessage());
            }

            // The units are saved first; the last-update timestamp below is written only when the
            // response body is present.
            mAppModel.saveAvailableUnits(nwRespnse.getResponse());

            // Update the TS, if the response did have its own TS value
            if (nwRespnse.getResponse() != null) {
                // commit writes synchronously, so the timestamp is stored before this method
                // returns.
                Util.getSharedPref(mAppModel.getApplicationContext()).edit().
                    putLong(Constants.PREF_KEY_SYNC_LAST_UPDATE_TS,
                            nwRespnse.getResponse().getLastUpdate()).commit();
            }
            Log.d(TAG, "Succesfully synced the available units");
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }

    /**
     * Sends one event built from the cached app auth. Unlike consume, it sets no transaction id,
     * tracker cookie or free-plan flag, and stores nothing locally.
     */
    private void doServerConsumeProcure(int URLType, String appKeyDigest,
                                        String productId, int units) throws MelnotroException {
        try {
            Log.i(TAG, "doServerConsumeProcure");

            AppAuthResponse appAuth = DBUtil.getAppAuthResponse(
                    mAppModel.getDatabaseHelper(), appKeyDigest);

            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            ConsumeEvent ce = new ConsumeEvent();
            ce.setDeveloperId(appAuth.getDeveloperId());
            ce.setStoreId(appAuth.getStoreId());
            ce.setAppId(appAuth.getAppId());
            ce.setProductId(productId);
            ce.setEventTime(new Date());
            ce.setProductId(productId);
            ce.setConsumedUnits(units);

            networkObject.addConsumeEvent(ce);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(
                    URLMapper.getURL(URLType), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(),
                        nwRespnse.getMessage());
            }
            Log.d(TAG, "Successfullly Procured");
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }

    /**
     * Fetches up to the configured batch size of events of one kind and sends each batch until the
     * query comes back empty. Each successful send deletes its batch, so the next fetch moves on.
     * A failed send throws and ends the loop.
     */
    public void pushAllConsumeEvents(boolean isFreePlanEvent)
            throws MelnotroException {
        boolean isContinue = true;
        do {
            List<ConsumeEvent> events = null;
            try {
                int maxBatchEvents;
                if (isFreePlanEvent) {
                    maxBatchEvents = ConfigHandler.getConfig().getAppSDK().
                        getSlowConsumePingConfig().getMaxEventsForEachBatch();
                } else {
                    maxBatchEvents = ConfigHandler.getConfig().getAppSDK().
                        getFastConsumePingConfig().getMaxEventsForEachBatch();
                }

                events = DBUtil.getConsumeEvents(
                        mAppModel.getDatabaseHelper(), maxBatchEvents, isFreePlanEvent);
            } catch (SQLException e) {
                // After a database error, events stays null and the loop stops at the check below
                // instead of retrying.
                Log.wtf(TAG, e);
            }

            // A null or empty batch means nothing is pending, which is the only normal way out of
            // the loop.
            if (events != null && events.size() > 0) {
                doServerConsume(events);
            } else {
                isContinue = false;
            }
        } while (isContinue);
    }

    /**
     * The whole batch goes in one request; as the comment in the method notes, it is deleted
     * locally whether the server accepts it or not.
     */
    private void doServerConsume(List<ConsumeEvent> events)
            throws MelnotroException {
        try {
            Log.i(TAG, "doServerConsume");

            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());

            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);
            networkObject.setConsumeEvents(events);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(
                    URLMapper.getURL(URLMapper.API_CONSUME), networkObject);
            if (nwRespnse.getStatus() != 0) {
                // Irrespective of the err code, the events shud be deleted from DB
                DBUtil.delete(mAppModel.getDatabaseHelper(), events);
                throw new MelnotroException(nwRespnse.getErrorCode(),
                        nwRespnse.getMessage());
            }
            Log.d(TAG, "Successfullly consumed");
            // Deleting after success is what lets pushAllConsumeEvents pick up the next batch
            // instead of resending this one.
            DBUtil.delete(mAppModel.getDatabaseHelper(), events);
        } catch(MelnotroException be) {
            throw be;
        } catch (Exception e) {
            throw new MelnotroException(e);
        }
    }

    /**
     * Synchronized so that two calls on the same model cannot both read the old total and lose one
     * increment. A value "today/7" plus 3 becomes "today/10"; a value from an earlier day resets
     * to "today/3".
     */
    synchronized public void updateLocalDailyUsage(String key, long units) {
        // Update the daily usage, stored as "date/units"

        SharedPreferences sp = Util.getSharedPref(mAppModel.getApplicationContext());
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newvalue = simpleDateFormat.format(Calendar.getInstance().getTime());

        String separator = "/";

        if (sp.getString(key, null) != null) {
            String value = sp.getString(key, null);
            try {
                // Only the date part before "/" is parsed; a malformed value throws, is logged,
                // and falls through to the fresh write below.
                Date lastUpdated = simpleDateFormat.parse(value.split(separator)[0]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(lastUpdated);
                if (Util.isSameDay(Calendar.getInstance(), cal)) {
                    // A value with no "/" part makes the index 1 lookup throw, and that is handled
                    // by the same catch and reset.
                    long updatedUnits =  Long.parseLong(value.split(separator)[1]) + units;
                    newvalue = newvalue + separator + updatedUnits;
                    Log.i(TAG, "value added to updateLocalDailyUsage - " + newvalue);
                    sp.edit().putString(key, newvalue).commit();
                    return;
                }
            } catch (Exception e) {
                Log.wtf(TAG, e);
            }
        }
        // Reached for a missing key, a value from another day or an unreadable value, and in each
        // case the total restarts at this call's units.
        newvalue = newvalue + separator + units;
        Log.i(TAG, " fresh value added to updateLocalDailyUsage - " + newvalue);
        sp.edit().putString(key, newvalue).commit();
        return;
    }
}
