/*
 * Sends kitty requests to the server: a top-up, a balance query and a pay-in SKU query. Each
 * method builds a Context carrying the current session key from the session model, wraps it in a
 * NetworkRequestObject, and posts it through the application model to an endpoint looked up in
 * URLMapper. A reply with a non-zero status becomes a MelnotroException holding the server's error
 * code and message. A MelnotroException raised inside passes through unchanged, and any other
 * exception is wrapped in a new one.
 */
package com.melnotro.sdk.android.model;

import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.Context;
import com.melnotro.sdk.android.model.data.NetworkRequestObject;
import com.melnotro.sdk.android.model.data.NetworkResponseObject;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Transaction;

import java.util.List;

/**
 * Model class that encapsulates all operations on kitty objects.
 * 
 */
public class KittyModel {
    private static final String TAG = "Dorvenia-SDK/" + KittyModel.class.getSimpleName();
    private ApplicationModel mAppModel;

    public KittyModel(ApplicationModel aAppModel) {
        mAppModel = aAppModel;
    }

    /**
     * Sends the transaction to the server under the current session key. Returns normally only on
     * status 0; any other status becomes a MelnotroException carrying the server's error code and
     * message.
     */
    public void creditTopup(Transaction transaction) throws MelnotroException {
        try {
            Context context = new Context();
            // The key is read at call time, so a login or reset between calls changes which
            // session the request is sent under.
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);
            networkObject.setTransaction(transaction);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_KITTY_ADD),
                    networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            return;
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            // won't log here
            throw new MelnotroException(e);
        }
    }

    /**
     * Returns the balance list from the reply body under the current session; a successful reply
     * with no body gives null, not an empty list.
     */
    public List<Balance> getBalances() throws MelnotroException {
        try {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_KITTY_BALANCE),
                    networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            if (nwRespnse.getResponse() == null) {
                return null;
            }
            return nwRespnse.getResponse().getBalances();
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            // won't log here
            throw new MelnotroException(e);
        }
    }

    /**
     * Follows the same flow as getBalances, with the given pay-in id sent in the context alongside
     * the session key. It returns null when a successful reply has no body.
     */
    public List<PayinSku> getPayinSkus(String payinId) throws MelnotroException {
        try {
            Context context = new Context();
            context.setSessionKey(mAppModel.getSessionModel().getSessionKey());
            context.setPayinId(payinId);
            NetworkRequestObject networkObject = new NetworkRequestObject();
            networkObject.setContext(context);

            NetworkResponseObject nwRespnse = mAppModel.processHttpRequest(URLMapper.getURL(URLMapper.API_PAYIN_SKUS), networkObject);
            if (nwRespnse.getStatus() != 0) {
                throw new MelnotroException(nwRespnse.getErrorCode(), nwRespnse.getMessage());
            }
            if (nwRespnse.getResponse() == null) {
                return null;
            }
            return nwRespnse.getResponse().getPayinSkus();
        } catch (MelnotroException be) {
            throw be;
        } catch (Exception e) {
            // won't log here
            throw new MelnotroException(e);
        }
    }
}
