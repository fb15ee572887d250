/*
 * Opens the SDK's SQLite database through ORMLite and owns the schema of four tables: App,
 * AvailableUnit, AppAuthResponse and ConsumeEvent. onCreate builds the tables on first open, and
 * onUpgrade drops all four and rebuilds them, so stored rows do not survive a version change. DAOs
 * are created lazily and cached per helper, and the column name constants are shared with DBUtil's
 * queries so both sides name the same columns.
 */
package com.melnotro.sdk.android.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melnotro.sdk.android.Log;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.dorvenia.sdk.android.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
   private static final String TAG = "Dorvenia-SDK/"
         + DatabaseHelper.class.getSimpleName();
   public static final String DATABASE_NAME = "dorvenia.db";
   /**
    * Raising this number triggers onUpgrade, which drops the four tables and creates them anew.
    */
   public static final int DATABASE_VERSION = 3;

   /**
    * These names go into where clauses as raw column names, so each must match the column name the
    * mapped class declares.
    */
   public static final String COLOUMN_APP_KEY_DIGEST = "appKeyDigest";
   public static final String COLOUMN_STORE_ID = "storeId";
   public static final String COLOUMN_DEVELOPER_ID = "developerId";
   public static final String COLOUMN_APP_ID = "appId";
   public static final String COLOUMN_PRODUCT_ID = "productId";

   /**
    * Each DAO is null until its getter first runs; the getter fills its field once and returns
    * that same object afterwards.
    */
   private Dao<App, Integer> appDao;
   private Dao<AvailableUnit, Integer> availableUnitsDao;
   private Dao<AppAuthResponse, Integer> appAuthResponseDao;
   private Dao<ConsumeEvent, Integer> consumeEventDao;

   /**
    * The raw ormlite_config resource gives ORMLite its table configuration, and DATABASE_VERSION
    * decides whether onCreate or onUpgrade runs when the database opens.
    */
   public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION,
            R.raw.ormlite_config);
   }

   @Override
   public void onCreate(SQLiteDatabase sqliteDatabase,
         ConnectionSource connectionSource) {
      try {
         Log.d(TAG, "onCreate");
         // Tables are created in this order; a SQLException on one is logged and the tables after
         // it are not created.
         TableUtils.createTable(connectionSource, App.class);
         TableUtils.createTable(connectionSource, AvailableUnit.class);
         TableUtils.createTable(connectionSource, AppAuthResponse.class);
         TableUtils.createTable(connectionSource, ConsumeEvent.class);
      } catch (SQLException e) {
         Log.e(TAG, "Unable to create datbases", e);
      }
   }

   @Override
   public void onUpgrade(SQLiteDatabase sqliteDatabase,
         ConnectionSource connectionSource, int oldVer, int newVer) {
      Log.d(TAG, "onUpgrade, oldVer: " + oldVer + " ,newVer: " + newVer);
      // The tables are dropped, so onCreate makes them in the new layout.
      try {
         // The true flag ignores drop errors, so a table absent from the old schema does not stop
         // the others being dropped.
         TableUtils.dropTable(connectionSource, App.class, true);
         TableUtils.dropTable(connectionSource, AvailableUnit.class, true);
         TableUtils.dropTable(connectionSource, AppAuthResponse.class, true);
         TableUtils.dropTable(connectionSource, ConsumeEvent.class, true);
      } catch (SQLException e) {
         Log.e(TAG, "Unable to drop databases", e);
      }
      // Runs even after a failed drop, so creating a table that still exists may fail and is then
      // logged inside onCreate.
      onCreate(sqliteDatabase, connectionSource);
   }

   public Dao<App, Integer> getAppDao() throws SQLException {
      if (appDao == null) {
         appDao = getDao(App.class);
      }
      return appDao;
   }

   public Dao<AvailableUnit, Integer> getAvailableUnitsDao()
         throws SQLException {
      if (availableUnitsDao == null) {
         availableUnitsDao = getDao(AvailableUnit.class);
      }
      return availableUnitsDao;
   }

   public Dao<AppAuthResponse, Integer> getAppAuthResponseDao()
         throws SQLException {
      if (appAuthResponseDao == null) {
         appAuthResponseDao = getDao(AppAuthResponse.class);
      }
      return appAuthResponseDao;
   }

   public Dao<ConsumeEvent, Integer> getConsumeEventDao() throws SQLException {
      if (consumeEventDao == null) {
         consumeEventDao = getDao(ConsumeEvent.class);
      }
      return consumeEventDao;
   }

   /**
    * Deletes every row but keeps the tables and the schema version; a failure on one table is
    * logged and the later tables keep their rows.
    */
   public void clearDB() {
      try {
         Log.d(TAG, "clearDB");
         TableUtils.clearTable(getConnectionSource(), App.class);
         TableUtils.clearTable(getConnectionSource(), AvailableUnit.class);
         TableUtils.clearTable(getConnectionSource(), AppAuthResponse.class);
         TableUtils.clearTable(getConnectionSource(), ConsumeEvent.class);
      } catch (SQLException se) {
         Log.wtf(TAG, se);
      }
   }
}
