package com.melnotro.sdk.android.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Model class to store the tariff of a product
 */
public class Tariff implements Serializable {
   /**
    * Changing this value makes previously serialized Tariff instances fail to deserialize with
    * InvalidClassException.
    */
   private static final long serialVersionUID = 7362835665483921664L;

   private String id;
   private String name;
   private String description;

   /**
    * The available units are in this measure metric. While displaying amount
    * available it should be displayed with measureType. For example, if
    * measureType is "emails", then available units could be shown as "10 emails
    * available"
    */
   private String measureType;

   /**
    * Recurrence is "{interval}:{period}". Either one can be absent. The
    * interval is required to have a defined value such as 0. When both are
    * absent, the recurrence is unlimited with non-specific time frame. If the
    * period (such as MINUTES) is absent, the tariff is an inducement with a
    * certain interval value. If the interval is absent, the tariff is per the
    * specified period.
    */
   private String recurrence;

   /**
    * The field is named tiers but is exposed as getTierList and setTierList. Tier is Serializable
    * too, so a serializable List of tiers can be serialized with the Tariff.
    */
   private List<Tier> tiers;

   /**
    * @return the id
    */
   public String getId() {
      return id;
   }

   /**
    * @param id
    *           the id to set
    */
   public void setId(String id) {
      this.id = id;
   }

   /**
    * @return the name
    */
   public String getName() {
      return name;
   }

   /**
    * @param name
    *           the name to set
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * @return the description
    */
   public String getDescription() {
      return description;
   }

   /**
    * @param description
    *           the description to set
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * @return the measureType
    */
   public String getMeasureType() {
      return measureType;
   }

   /**
    * @param measureType
    *           the measureType to set
    */
   public void setMeasureType(String measureType) {
      this.measureType = measureType;
   }

   /**
    * @return the recurrence
    */
   public String getRecurrence() {
      return recurrence;
   }

   /**
    * @param recurrence
    *           the recurrence to set
    */
   public void setRecurrence(String recurrence) {
      this.recurrence = recurrence;
   }

   /**
    * @return the tierList
    */
   public List<Tier> getTierList() {
      // Returns the stored list itself, not a copy, so changes made by the caller show up in this
      // Tariff. Null until setTierList is called.
      return tiers;
   }

   /**
    * @param tierList
    *           the tierList to set
    */
   public void setTierList(List<Tier> tierList) {
      // Keeps the caller's list reference, so later changes to that list change this Tariff.
      this.tiers = tierList;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Null fields print as "null". The tiers print through the list's toString, which uses
      // Tier.toString for each element.
      builder.append("Tariff [id=").append(id).append(", name=").append(name)
            .append(", description=").append(description)
            .append(", measureType=").append(measureType)
            .append(", recurrence=").append(recurrence)
            .append(", tierList=").append(tiers).append("]");
      return builder.toString();
   }

   /**
    * A tier is a "rate": {tierUnits} {tierMetric} for {price} {currency}
    * {recurrence} - charged for every {rateUnits} {rateMetric}. For example,
    * "10 emails for $2 month - charged for every extra 10 emails". Each rate is
    * rate/price, tierUnits, and the typical number of rateUnits
    */
   public static class Tier implements Serializable {
      /**
       * Changing this value makes previously serialized Tier instances fail to deserialize.
       */
      private static final long serialVersionUID = -4607346883838095419L;

      /**
       * Nothing in this class orders tiers by sequence. The list keeps whatever order it was set
       * with.
       */
      private int sequence;

      /**
       * The tier units are in this measure metric. For example, if
       * {@link #tierMetric} is "emails", then {@link #tierUnits} is 10.
       */
      private int tierUnits;
      private String tierMetric;

      /**
       * Stored as a binary float, so a decimal price such as 0.1 is held only approximately.
       * toString prints it with Float rules, so 2 shows as "2.0".
       */
      private float price;

      /**
       * The rates are in these units. For example, if {@link #rateMetric} is
       * "emails", then {@link #rateUnits} is 10 and then the rate is "10
       * emails" for {@link #price}.
       */
      private int rateUnits;
      private String rateMetric;

      /**
       * @return the sequence
       */
      public int getSequence() {
         return sequence;
      }

      /**
       * @param sequence
       *           the sequence to set
       */
      public void setSequence(int sequence) {
         this.sequence = sequence;
      }

      /**
       * @return the tierUnits
       */
      public int getTierUnits() {
         return tierUnits;
      }

      /**
       * @param tierUnits
       *           the tierUnits to set
       */
      public void setTierUnits(int tierUnits) {
         this.tierUnits = tierUnits;
      }

      /**
       * @return the tierMetric
       */
      public String getTierMetric() {
         return tierMetric;
      }

      /**
       * @param tierMetric
       *           the tierMetric to set
       */
      public void setTierMetric(String tierMetric) {
         this.tierMetric = tierMetric;
      }

      /**
       * @return the price
       */
      public float getPrice() {
         return price;
      }

      /**
       * @param price
       *           the price to set
       */
      public void setPrice(float price) {
         this.price = price;
      }

      /**
       * @return the rateUnits
       */
      public int getRateUnits() {
         return rateUnits;
      }

      /**
       * @param rateUnits
       *           the rateUnits to set
       */
      public void setRateUnits(int rateUnits) {
         this.rateUnits = rateUnits;
      }

      /**
       * @return the rateMetric
       */
      public String getRateMetric() {
         return rateMetric;
      }

      /**
       * @param rateMetric
       *           the rateMetric to set
       */
      public void setRateMetric(String rateMetric) {
         this.rateMetric = rateMetric;
      }

      @Override
      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("Tier [sequence=").append(sequence)
               .append(", tierUnits=").append(tierUnits)
               .append(", tierMetric=").append(tierMetric).append(", price=")
               .append(price).append(", rateUnits=").append(rateUnits)
               .append(", rateMetric=").append(rateMetric).append("]");
         return builder.toString();
      }
   }
}
