package com.melnotro.sdk.android.model.data;

import com.melnotro.sdk.android.util.Util;

import java.util.Date;

/**
 * Model class used to pass request param in Dorvenia Server API to query
 * transactions.
 */
public class TransactionQuery {

   /**
    * Start and end hold strings already formatted as UTC, not Dates. Both stay null until their
    * setter runs.
    */
   private String start;
   private String end;
   /**
    * Defaults to false, so replies are not itemized unless this is set.
    */
   private boolean itemized = false;

   /**
    * @return the start
    */
   public String getStart() {
      return start;
   }

   /**
    * Sets the start date as a UTC formatted string
    *
    * @param start
    *           the start in local Date
    */
   public void setStart(Date start) {
      // The Date is formatted once here. Changing the Date object afterwards does not change the
      // stored string.
      this.start = Util.getUTCFormattedDate(start);
   }

   /**
    * @return the end
    */
   public String getEnd() {
      return end;
   }

   /**
    * Sets the end date as a UTC formatted string
    *
    * @param end
    *           the end local Date
    */
   public void setEnd(Date end) {
      this.end = Util.getUTCFormattedDate(end);
   }

   /**
    * Reply includes itemized transaction
    *
    * @return the itemized
    */
   public boolean isItemized() {
      return itemized;
   }

   /**
    * Reply includes itemized transaction
    *
    * @param itemized
    *           the itemized to set
    */
   public void setItemized(boolean itemized) {
      this.itemized = itemized;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("TransactionQuery [start=").append(start).append(", end=")
            .append(end).append(", itemized=").append(itemized).append("]");
      return builder.toString();
   }
}
