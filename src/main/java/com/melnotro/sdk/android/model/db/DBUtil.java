package com.melnotro.sdk.android.model.db;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.controller.MelnotroException;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

/**
 * Static helpers over the DatabaseHelper DAOs. Error handling differs per method: some log
 * SQLException and return null or 0, others let it propagate.
 */
public class DBUtil {
   private static final String TAG = "Dorvenia-SDK/"
         + DBUtil.class.getSimpleName();

   /**
    * Get App auth response from DB
    *
    * @param dbHelper
    *           The database context
    * @param appKeyDigest
    *           The appKeyDigest
    * @return {@link AppAuthResponse} The AppAuthResponse
    * @throws MelnotroException
    *            if AppAuth is not done
    */
   public static AppAuthResponse getAppAuthResponse(DatabaseHelper dbHelper,
         String appKeyDigest) throws MelnotroException {
      List<AppAuthResponse> listResponses = null;
      try {
         listResponses = dbHelper.getAppAuthResponseDao().queryForEq(
               DatabaseHelper.COLOUMN_APP_KEY_DIGEST, appKeyDigest);
      } catch (SQLException e) {
         // The exception is only logged. The empty check below then throws 1433, so a database
         // failure looks the same as auth that was never done.
         Log.wtf(TAG, e);
      }
      if (listResponses == null || listResponses.isEmpty()) {
         throw new MelnotroException(ResultCodes.Security.AppAuth.NOT_FOUND,
               "App auth not done or not available!");
      }
      // If several rows share the digest, the first one the query returns is used.
      return listResponses.get(0);
   }

   /**
    * get AppAuthResponse from database
    *
    * @param dbHelper
    *           The database context
    * @param appId
    *           consumer or app id
    * @param developerId
    *           developerId
    * @param storeId
    *           storeId
    * @return AppAuthResponse from DB if it was authenticated else null
    * @throws MelnotroException
    */
   public static AppAuthResponse getAppAuthResponse(DatabaseHelper dbHelper,
         String appId, String developerId, String storeId)
         throws MelnotroException {
      // Unlike the digest lookup, no match or a SQL failure here gives null instead of throwing.
      Log.d(TAG, "getAppAuthResponse appId: " + appId + " ,developerId: "
            + developerId + " ,storeId: " + storeId);
      List<AppAuthResponse> listResponses = null;
      try {
         Dao<AppAuthResponse, Integer> dao = dbHelper.getAppAuthResponseDao();
         PreparedQuery<AppAuthResponse> preparedQuery = dao.queryBuilder()
               .where().eq(DatabaseHelper.COLOUMN_APP_ID, appId).and()
               .eq(DatabaseHelper.COLOUMN_DEVELOPER_ID, developerId).and()
               .eq(DatabaseHelper.COLOUMN_STORE_ID, storeId).prepare();
         listResponses = dao.query(preparedQuery);
      } catch (SQLException e) {
         Log.wtf(TAG, e);
      }
      if (listResponses == null || listResponses.isEmpty()) {
         return null;
      }
      return listResponses.get(0);
   }

   /**
    * Create or update the Authentication response
    *
    * @param dbHelper
    *           The database context
    * @param appAuthResponse
    *           The AuthResponse to be created or updated
    * @throws SQLException
    */
   public static void createOrUpdate(DatabaseHelper dbHelper,
         AppAuthResponse appAuthResponse) throws SQLException {
      Log.d(TAG, "createOrUpdate, AppAuthResponse: " + appAuthResponse);
      dbHelper.getAppAuthResponseDao().createOrUpdate(appAuthResponse);
   }

   /**
    * Query the available units from database
    *
    * @param dbHelper
    *           The database context
    * @param developerId
    *           The app developer id
    * @param storeId
    *           The store Id to which the app belongs
    * @param appId
    *           The app id
    * @param productId
    *           The product id to which the app is associated
    * @return The available units
    */
   public static AvailableUnit getAvailableUnits(DatabaseHelper dbHelper,
         String developerId, String storeId, String appId, String productId) {
      try {
         Dao<AvailableUnit, Integer> dao = dbHelper.getAvailableUnitsDao();
         PreparedQuery<AvailableUnit> preparedQuery = dao.queryBuilder()
               .where().eq(DatabaseHelper.COLOUMN_DEVELOPER_ID, developerId)
               .and().eq(DatabaseHelper.COLOUMN_STORE_ID, storeId).and()
               .eq(DatabaseHelper.COLOUMN_APP_ID, appId).and()
               .eq(DatabaseHelper.COLOUMN_PRODUCT_ID, productId).prepare();
         List<AvailableUnit> listAvailableUnits = dao.query(preparedQuery);

         // Return the result
         if (listAvailableUnits == null || listAvailableUnits.isEmpty()) {
            // Returns null both for no matching row and, below, for a SQL failure. Callers cannot
            // tell these apart.
            return null;
         }
         return listAvailableUnits.get(0);
      } catch (SQLException e) {
         Log.wtf(TAG, e);
         return null;
      }
   }

   /**
    * Create or update the available units in database
    *
    * @param dbHelper
    *           The database context
    * @param newAu
    *           The available units
    * @throws SQLException
    */
   public static void createOrUpdate(DatabaseHelper dbHelper,
         AvailableUnit newAu) throws SQLException {
      Log.d(TAG, "createOrUpdate, Available Units: " + newAu);

      // Runs before the lookup and the write, so the stored row carries the computed value.
      newAu.computeAvailUnits();
      // Matches on developer, store, app and product ids. If the lookup fails it returns null, so
      // this path then creates a row.
      AvailableUnit oldAu = getAvailableUnits(dbHelper,
            newAu.getDeveloperId(), newAu.getStoreId(), newAu.getAppId(),
            newAu.getProductId());
      Dao<AvailableUnit, Integer> dao = dbHelper.getAvailableUnitsDao();
      if (oldAu == null) {
         Log.d(TAG, "old AU doest not exist creating new one");
         dao.create(newAu);
      } else {
         Log.d(TAG, "Updating old AU");
         // Copying the stored id makes update target the existing row instead of the id newAu
         // happened to carry.
         newAu.setId(oldAu.getId());
         dao.update(newAu);
      }
   }

   /**
    * Update the available units in database
    *
    * @param databaseHelper
    *           The database context
    * @param availableUnits
    *           The available units
    * @throws SQLException
    */
   public static void update(DatabaseHelper databaseHelper,
         AvailableUnit availableUnits) throws SQLException {
      Log.d(TAG, "update, Available Units: " + availableUnits);
      // The update matches by id, so availableUnits must already hold the id of a stored row.
      databaseHelper.getAvailableUnitsDao().update(availableUnits);
   }

   /**
    * Delete the available unit/s which matches with the given parameters
    *
    * @param databaseHelper
    *           The database context
    * @param developerId
    *           The app developer id
    * @param storeId
    *           The store Id to which the app belongs
    * @param appId
    *           The app id
    * @param productId
    *           The product id to which the app is associated
    * @throws SQLException
    */
   public static void delete(DatabaseHelper databaseHelper, String developerId,
         String storeId, String appId, String productId) throws SQLException {
      Log.d(TAG, "delete, availableUnits");

      // Only the first matching row is deleted.
      AvailableUnit au = getAvailableUnits(databaseHelper, developerId,
            storeId, appId, productId);
      if (au != null) {
         databaseHelper.getAvailableUnitsDao().delete(au);
      }
   }

   /**
    * Save a consume event in DB
    *
    * @param databaseHelper
    *           The database context
    * @param consumeEvent
    *           The consume event to be saved in DB
    * @throws SQLException
    */
   public static void create(DatabaseHelper databaseHelper,
         ConsumeEvent consumeEvent) throws SQLException {
      Log.d(TAG, "create, consumeEvent: " + consumeEvent);
      databaseHelper.getConsumeEventDao().create(consumeEvent);
   }

   /**
    * Count the stored consume events
    *
    * @param databaseHelper
    *           The database context
    * @param isFreePlanEvent
    *           isFreePlanEvent
    * @return Number of consume events in the databse
    */
   public static long countOfConsumeEvents(DatabaseHelper databaseHelper,
         boolean isFreePlanEvent) {
      try {
         // A SQL failure is reported as 0, the same as having no events.
         return databaseHelper.getConsumeEventDao().queryBuilder().where()
               .eq(ConsumeEvent.COLOUMN_IS_FREE_PLAN_EVENT, isFreePlanEvent)
               .countOf();
      } catch (SQLException e) {
         return 0;
      }
   }

   /**
    * Return list of stored consume events
    *
    * @param databaseHelper
    *           The database context
    * @param limit
    *           The no of consumeEvents to be fetched from database
    * @param isFreePlanEvent
    *           isFreePlanEvent
    * @return The list of store consume events
    * @throws SQLException
    */
   public static List<ConsumeEvent> getConsumeEvents(
         DatabaseHelper databaseHelper, int limit, boolean isFreePlanEvent)
         throws SQLException {
      // The limit is applied with no ordering, so which events come back is left to SQLite.
      PreparedQuery<ConsumeEvent> query = databaseHelper.getConsumeEventDao()
            .queryBuilder().limit(limit).where()
            .eq(ConsumeEvent.COLOUMN_IS_FREE_PLAN_EVENT, isFreePlanEvent)
            .prepare();
      return databaseHelper.getConsumeEventDao().query(query);
   }

   /**
    * Delete the given consume events from DB
    *
    * @param databaseHelper
    *           The database context
    * @param consumeEvents
    *           The consumeEvents to be deleted from DB
    * @throws SQLException
    */
   public static void delete(DatabaseHelper databaseHelper,
         List<ConsumeEvent> consumeEvents) throws SQLException {
      Log.d(TAG, "delete, consumeEvent: " + consumeEvents);
      // Each row is deleted by the id of the given event.
      databaseHelper.getConsumeEventDao().delete(consumeEvents);
   }
}
