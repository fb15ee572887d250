/*
 * Holds a parsed reply: top-level status, message, error code and request id, plus a Response with
 * the returned data such as apps, balances, available units, plans and products. Plans and
 * products arrive as two separate lists in AppPlans. The first call to getProductList or
 * getPlanList links them in both directions and marks products enabled, once per Response, and
 * later calls return the already-linked lists. The other getters return stored data unchanged, and
 * AppPlans.getPlan provides the id lookup the linking uses.
 */
package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.controller.MelnotroController;

import java.util.List;

public class NetworkResponseObject
{
    private int status;
    private String message;
    /**
     * Starts at -1, so a reply that never sets an error code reads as -1.
     */
    private int errorCode = -1;
    private String requestId;
    private Response response;

    public NetworkResponseObject()
    {

    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public Response getResponse()
    {
        return response;
    }

    public void setResponse(Response response)
    {
        this.response = response;
    }

    /**
     * Declared as an inner class, so each Response is tied to an outer NetworkResponseObject
     * instance.
     */
    public class Response
    {
        private long lastUpdate;
        private String status;
        private boolean secure;
        private Session session;
        private List<App> userApps;
        private List<App> newApps;
        private List<App> trendingApps;
        private List<App> recommendedApps;
        private AppPlans appPlans;
        private List<Balance> balances;
        private List<AvailableUnit> availableUnits;
        private List<UsageSummary> analyticsSummary;
        private TransactionSummary transactionSummary;
        private AppAuthResponse appAuth;
        private UserProfile userProfile;
        private List<PayinSku> payinSkus;

        /**
         * Guards processResponseData so linking runs once; without it each list call would repeat
         * the linking pass.
         */
        private boolean isProcessedData = false;

        public long getLastUpdate()
        {
            return lastUpdate;
        }

        public void setLastUpdate(long lastUpdate)
        {
            this.lastUpdate = lastUpdate;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public boolean isSecure()
        {
            return secure;
        }

        public void setSecure(boolean secure)
        {
            this.secure = secure;
        }

        public Session getSession()
        {
            return session;
        }

        public void setSession(Session session)
        {
            this.session = session;
        }

        public List<App> getAppList()
        {
            return userApps;
        }

        /**
         * Picks one of three stored lists by the enum value; any other value, including null,
         * gives null.
         */
        public List<App> getTopPickApps(MelnotroController.TopPickType topPickType)
        {
            if (MelnotroController.TopPickType.NEW == topPickType)
                return newApps;

            if (MelnotroController.TopPickType.TRENDING == topPickType)
                return trendingApps;

            if (MelnotroController.TopPickType.RECOMMENDED == topPickType)
                return recommendedApps;

            return null;
        }

        public List<Balance> getBalances()
        {
            return balances;
        }

        /**
         * Runs the one-time linking first, so products come back with their enabled flag already
         * set from their plans.
         */
        public List<Product> getProductList()
        {
            checkProcessData();
            return appPlans.product;
        }

        /**
         * Runs the same one-time linking, so each returned plan carries links back to the products
         * that reference it.
         */
        public List<Plan> getPlanList()
        {
            checkProcessData();
            return appPlans.planInfo;
        }

        public UserProfile getUserProfile()
        {
            return userProfile;
        }

        public List<AvailableUnit> getAvailableUnits()
        {
            return availableUnits;
        }

        public List<UsageSummary> getAnalyticsSummary()
        {
            return analyticsSummary;
        }

        public List<UsageTransaction> getAnalyticTransactions()
        {
            // Returns null when no transaction summary came back, instead of failing on the
            // missing wrapper.
            if (transactionSummary == null)
                return null;
            return transactionSummary.transactions;
        }

        public AppAuthResponse getAppAuth()
        {
            return appAuth;
        }

        public List<PayinSku> getPayinSkus()
        {
            return payinSkus;
        }

        public void setPayinSkus(List<PayinSku> payinSku)
        {
            this.payinSkus = payinSku;
        }

        private void checkProcessData()
        {
            if (isProcessedData == false)
            {
                processResponseData();
                isProcessedData = true;
            }
        }

        // Links each plan back to its products and enables products that have a plan enabled for the user
        private void processResponseData()
        {
            // With no plan data there is nothing to link; checkProcessData still sets the flag
            // afterwards.
            if (appPlans == null)
                return;

            // The first pass builds reverse links. For each plan, every product whose own plan
            // links name that plan id (compared ignoring case) adds a new link holding the product
            // id to the plan. For example, product A linking to p1 adds a link with id A to plan
            // P1.
            if (appPlans.planInfo != null)
                for (Plan plan : appPlans.planInfo)
                {
                    for (Product product : appPlans.product)
                    {
                        for (ProductPlanLink productLink : product.getPlans())
                        {
                            if (plan.getId().equalsIgnoreCase(productLink.getId()))
                            {
                                ProductPlanLink ppLink = new ProductPlanLink();
                                ppLink.setId(product.getId());
                                plan.addProductLink(ppLink);

                            }
                        }
                    }

                }

            // The second pass enables each product that links to at least one plan enabled for the
            // user; products with no such plan keep their current value.
            if (appPlans.product != null)
                for (Product product : appPlans.product)
                {
                    for (ProductPlanLink ppLink : product.getPlans())
                    {
                        // getPlan compares ids exactly and returns null when no plan has this id,
                        // which the check below skips.
                        Plan plan = appPlans.getPlan(ppLink.getId());
                        if (plan != null && plan.isEnabledForUser())
                        {
                            product.setEnabled(plan.isEnabledForUser());
                            // One enabled plan is enough, so the search stops at the first match.
                            break;
                        }
                    }
                }
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [lastUpdate=");
            builder.append(lastUpdate);
            builder.append(", status=");
            builder.append(status);
            builder.append(", secure=");
            builder.append(secure);
            builder.append(", session=");
            builder.append(session);
            builder.append(", userApps=");
            builder.append(userApps);
            builder.append(", newApps=");
            builder.append(newApps);
            builder.append(", trendingApps=");
            builder.append(trendingApps);
            builder.append(", recommendedApps=");
            builder.append(recommendedApps);
            builder.append(", appPlans=");
            builder.append(appPlans);
            builder.append(", balances=");
            builder.append(balances);
            builder.append(", availableUnits=");
            builder.append(availableUnits);
            builder.append(", analyticsSummary=");
            builder.append(analyticsSummary);
            builder.append(", transactionSummary=");
            builder.append(transactionSummary);
            builder.append(", appAuth=");
            builder.append(appAuth);
            builder.append(", userProfile=");
            builder.append(userProfile);
            builder.append(", payinSkus=");
            builder.append(payinSkus);
            builder.append(", isProcessedData=");
            builder.append(isProcessedData);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Holds the plan list and the product list side by side; Response.processResponseData fills in
     * the links between them.
     */
    public class AppPlans
    {
        List<Plan> planInfo;
        List<Product> product;

        public AppPlans()
        {
        }

        /**
         * Searches linearly for an exact id match, returning null when there is no plan list or no
         * plan has the id.
         */
        public Plan getPlan(String id)
        {
            if (planInfo == null)
                return null;

            for (Plan plan : planInfo)
            {
                if (plan.getId().equals(id))
                    return plan;
            }

            return null;
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("AppPlans [planInfo=");
            builder.append(planInfo);
            builder.append(", product=");
            builder.append(product);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Wraps the transaction list that getAnalyticTransactions unwraps.
     */
    public class TransactionSummary
    {
        List<UsageTransaction> transactions;

        public TransactionSummary()
        {

        }
    }

    /**
     * Prints the nested Response through its own toString, so the whole reply, including the
     * processed flag, appears on one line.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("NetworkResponseObject [status=");
        builder.append(status);
        builder.append(", message=");
        builder.append(message);
        builder.append(", errorCode=");
        builder.append(errorCode);
        builder.append(", requestId=");
        builder.append(requestId);
        builder.append(", response=");
        builder.append(response);
        builder.append("]");
        return builder.toString();
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }
}
