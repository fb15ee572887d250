/*
 * Holds one App together with the usage transactions recorded for it. The transaction list starts
 * as null and is created by the first add, so getProductUsageTransactions returns null until
 * something has been added.
 */
package com.melnotro.sdk.android.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The Usage transactions within an App for a time period
 */
public class UsageAppTransactions {
   private App app;
   private List<UsageTransaction> productUsageTransactions;

   public App getApp() {
      return app;
   }

   public void setApp(App app) {
      this.app = app;
   }

   /**
    * @return the productUsageTransactions
    */
   public List<UsageTransaction> getProductUsageTransactions() {
      return productUsageTransactions;
   }

   /**
    * @param productUsageTransaction
    *           the productUsageTransactions to add
    */
   public void addProductUsageTransactions(
         UsageTransaction productUsageTransaction) {
      // Lazy creation means a caller that never adds gets null back, not an empty list.
      if (productUsageTransactions == null) {
         productUsageTransactions = new ArrayList<UsageTransaction>();
      }
      this.productUsageTransactions.add(productUsageTransaction);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Only the transaction list is printed; the app field is left out of the string.
      builder.append("UsageAppTransactions [productUsageTransactions=")
            .append(productUsageTransactions).append("]");
      return builder.toString();
   }
}
