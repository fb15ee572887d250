/*
 * Builds the body of an outgoing request from three parts: authentication, context, and a request
 * part holding whichever pieces the caller sets. Each request-level setter creates the Request on
 * first use, so callers may set parts in any order and any unset part stays null. Consume events
 * go into an Events wrapper, whose list grows through addConsumeEvent or is replaced whole through
 * setConsumeEvents.
 */
package com.melnotro.sdk.android.model.data;

import java.util.ArrayList;
import java.util.List;

public class NetworkRequestObject
{
    private AuthInfo authentication;
    private Request request;
    private Context context;

    /**
     * Starts with an empty list, so addConsumeEvent can append without a null check.
     */
    public class Events
    {
        List<ConsumeEvent> event;

        public Events()
        {
            event = new ArrayList<ConsumeEvent>();
        }
    }

    /**
     * Created lazily by the outer setters; each of its fields stays null until its setter runs.
     */
    class Request
    {
        UserProfile userProfile;
        Transaction creditTransaction;
        RegisterPlan registerPlan;
        Events events;
        TransactionQuery transactionQuery;
        AppAuthRequest appAuth;

        /**
         * Creates the Events wrapper on the first event, so a request with no events keeps events
         * null.
         */
        public void addConsumeEvent(ConsumeEvent event)
        {
            if (events == null)
                events = new Events();
            events.event.add(event);
        }

        public void setConsumeEvent(List<ConsumeEvent> event)
        {
            if (events == null)
                events = new Events();
            // Stores the caller's list itself, so later addConsumeEvent calls append to that same
            // list.
            events.event = event;
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Request [userProfile=");
            builder.append(userProfile);
            builder.append(", creditTransaction=");
            builder.append(creditTransaction);
            builder.append(", registerPlan=");
            builder.append(registerPlan);
            builder.append(", events=");
            builder.append(events);
            builder.append(", transactionQuery=");
            builder.append(transactionQuery);
            builder.append(", appAuth=");
            builder.append(appAuth);
            builder.append("]");
            return builder.toString();
        }
    }

    public NetworkRequestObject()
    {

    }

    /**
     * Kept outside Request, so setting it does not create the request part.
     */
    public void setAuthInfo(AuthInfo auth)
    {
        authentication = auth;
    }

    public void setUserProfile(UserProfile userProfile)
    {
        if (request == null)
            request = new Request();
        request.userProfile = userProfile;
    }

    public void setTransaction(Transaction transaction)
    {
        if (request == null)
            request = new Request();
        request.creditTransaction = transaction;
    }

    public void setRegisterPlan(RegisterPlan plan)
    {
        if (request == null)
            request = new Request();
        request.registerPlan = plan;
    }

    public void setTransactionQuery(TransactionQuery query)
    {
        if (request == null)
            request = new Request();
        request.transactionQuery = query;
    }

    public void addConsumeEvent(ConsumeEvent event)
    {
        if (request == null)
            request = new Request();
        request.addConsumeEvent(event);
    }

    public void setConsumeEvents(List<ConsumeEvent> event)
    {
        if (request == null)
            request = new Request();
        request.setConsumeEvent(event);
    }

    public void setAppAuth(AppAuthRequest appAuth)
    {
        if (request == null)
            request = new Request();
        request.appAuth = appAuth;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Covers authentication and request only; context is left out of the text.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("NetworkRequestObject [authentication=");
        builder.append(authentication);
        builder.append(", request=");
        builder.append(request);
        builder.append("]");
        return builder.toString();
    }

}
