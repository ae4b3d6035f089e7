/*
 * Decides whether the app counts as paid and records that it was paid, using a database row,
 * marker paths on external storage and install times as fallbacks; isThemeLocked builds on that
 * check. The same class also handles helper roles for the interfaces it implements: index checks,
 * integer interpolation, parsing settings JSON into SettingsData, and rewrapping registrar
 * components. A kind value picks what create returns. getInstance keeps one shared instance whose
 * kind falls to create's default branch.
 */
package app.core;

import app.concurrency.ThreadFactories;
import app.concurrency.TimeCancelListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.activity.result.i_2;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brisavan.todoreminderpro.TaskDatabase;

import app.util.PreferenceUtils;
import app.util.TaskExecutors;

import app.features.FeatureFlags;

import app.factory.ComponentFactory;

import f8.n0_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.SessionConfig;

import o6.g_2;

import org.json.JSONException;
import org.json.JSONObject;

import app.hooks.SessionHook;

import app.components.ComponentProcessor;

import app.helpers.ActivityHelper;

import app.messaging.MessagingTopic;

import app.libraries.LibraryVersionComponent;

import app.settings.SettingsData;
import app.settings.SettingsParser;

import app.reporting.EventSink;
import app.reporting.ReportSink;

import app.components.ComponentInfo;

import app.providers.DefaultProduct;

public final class AppHelper implements ComponentFactory, SettingsParser, ComponentProcessor, ActivityHelper, EventSink, ReportSink, SessionHook {
   public int kind;
   public static AppHelper instance;

   /**
    * Checks stop at the first one that succeeds. First a paid row in the database, then either
    * marker path on external storage, then the install time stored in preferences, then the
    * package's firstInstallTime. Only a time at or after the fixed cutoff from both time sources
    * yields false. Any exception during a check is swallowed and that check is treated as not
    * passing.
    */
   public static boolean isAppPaid(Context context) {
      boolean isAppPaid = true;
      TaskDatabase db = TaskDatabase.getInstance(context);
      boolean paidInDatabase;
      try {
         db.currentCursor = db.database.rawQuery("select * from paid where id=1 and isAppPaid=1", null);
         paidInDatabase = db.currentCursor.getCount() > 0;
      } catch (Exception e) {
         paidInDatabase = false;
      }

      if (!paidInDatabase) {
         boolean fileA = false;
         boolean fileB = false;

         try {
            String storagePathA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.todo";
            String storagePathB = Environment.getExternalStorageDirectory().getAbsolutePath() + "/todo";
            File fileNameA = new File(storagePathA);
            File fileNameB = new File(storagePathB);
            // Either path being present is enough, so both flags are set together; only the pair
            // is tested below.
            if (fileNameA.exists() || fileNameB.exists()) {
               fileA = true;
               fileB = true;
            }
         } catch (Exception e) {
         }

         if (!fileA && !fileB) {
            long installationDate = 0L;

            try {
               SharedPreferences preferences = context.getSharedPreferences("myAppPrefs", 0);
               installationDate = preferences.getLong("installationDate", 0L);
            } catch (Exception e) {
            }

            // Installations from before 9 January 2021 count as paid.
            Calendar lastChangeCal = Calendar.getInstance();
            lastChangeCal.set(2021, 0, 9, 0, 0, 0);
            boolean isTooOld = installationDate < lastChangeCal.getTimeInMillis();
            // The package manager's install time is consulted only when the stored preference time
            // does not already fall before the cutoff.
            if (!isTooOld) {
               installationDate = 0L;

               try {
                  installationDate = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
               } catch (Exception e) {
               }

               lastChangeCal = Calendar.getInstance();
               lastChangeCal.set(2021, 0, 9, 0, 0, 0);
               isTooOld = installationDate < lastChangeCal.getTimeInMillis();
               if (!isTooOld) {
                  isAppPaid = false;
               }
            }
         }
      }

      return isAppPaid;
   }

   /**
    * Writes the same row that isAppPaid looks for, creating it or overwriting it. A failure in
    * execSQL propagates to the caller. The steps that follow only log or print their failures.
    */
   public static void markAppPaid(Context context) {
      TaskDatabase db = TaskDatabase.getInstance(context);
      String query = "INSERT OR REPLACE INTO paid (id, isAppPaid) VALUES (1, 1);";
      db.database.execSQL(query);

      try {
         String pathA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.todo";
         File fileA = new File(pathA);
         // Creates an empty marker at the first path that isAppPaid tests, so the paid status can
         // also be found outside the database.
         if (!fileA.exists()) {
            byte[] content = "".getBytes();

            try {
               OutputStream output = new FileOutputStream(new File(pathA));
               output.write(content);
               output.flush();
               output.close();
            } catch (IOException e) {
               Log.e("Storage", "Failed create file", e);
            }
         }
      } catch (Exception e) {
         Log.e("Database", "Could not create paid file: " + e);
      }

      try {
         FirebaseMessaging messaging = FirebaseMessaging.getInstance();
         messaging.g.m(new MessagingTopic("freeUser", 1));
         messaging = FirebaseMessaging.getInstance();
         messaging.g.m(new MessagingTopic("proUser", 0));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The theme is unlocked if any rewards row has the value "theme" or if the app is paid. Because
    * of short-circuiting, isAppPaid runs only when no such reward row exists.
    */
   public static boolean isThemeLocked(Context context) {
      TaskDatabase db = TaskDatabase.getInstance(context);
      db.currentCursor = db.database.rawQuery("SELECT * FROM rewards WHERE reward = ?", new String[]{"theme"});
      boolean paidRewardAvailable = db.currentCursor.getCount() > 0;
      return !paidRewardAvailable && !isAppPaid(context);
   }

   /**
    * Accepts index == size, as for an insertion position. For example, with size 3, index 3 passes
    * here but fails checkElementIndex.
    */
   public static void checkPositionIndex(int index, int size) {
      if (index < 0 || index > size) {
         throw new IndexOutOfBoundsException(i_2.u("index: ", index, ", size: ", size));
      }
   }

   /**
    * Requires 0 <= index < size, so any index fails when size is 0.
    */
   public static void checkElementIndex(int index, int size) {
      if (index < 0 || index >= size) {
         throw new IndexOutOfBoundsException(i_2.u("index: ", index, ", size: ", size));
      }
   }

   public static SessionConfig parseSessionConfig(JSONObject from) {
      // When the key is absent, 8 is used; an empty session object therefore still yields a
      // config.
      int crashReports = from.optInt("max_custom_exception_events", 8);
      return new SessionConfig(crashReports, 4);
   }

   public static n0_2 getSessionGenerator() {
      Object component = g_2.c().b(n0_2.class);
      PreferenceUtils.checkNotNull(component, "Firebase.app[SessionGenerator::class.java]");
      return (n0_2)component;
   }

   /**
    * Interpolates linearly between two Integers and truncates toward zero. For example, 0.5 from
    * 10 to 20 gives 15, and 0.25 from 0 to 3 gives 0.75, which becomes 0.
    */
   @Override
   public final Object lerp(float fraction, Object start, Object end) {
      int startInt = (Integer)start;
      int endInt = (Integer)end;
      return (int)(startInt + fraction * (endInt - startInt));
   }

   @Override
   public final SettingsData parseSettings(AppHelper settingsJsonTransform, JSONObject settingsJson) throws JSONException {
      // The version is read and then discarded.
      settingsJson.optInt("settings_version", 0);
      int cacheDuration = settingsJson.optInt("cache_duration", 3600);
      double onDemandUploadRatePerMinute = settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0);
      double onDemandBackoffBase = settingsJson.optDouble("on_demand_backoff_base", 1.2);
      int onDemandBackoffStepDurationSeconds = settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60);
      JSONObject sessionConfigJson = settingsJson.has("session") ? settingsJson.getJSONObject("session") : new JSONObject();
      SessionConfig sessionConfig = parseSessionConfig(sessionConfigJson);
      // Unlike "session", "features" is required: getJSONObject throws JSONException if it is
      // missing.
      JSONObject featuresJson = settingsJson.getJSONObject("features");
      boolean collectReportsEnabled = featuresJson.optBoolean("collect_reports", true);
      boolean collectAnrEnabled = featuresJson.optBoolean("collect_anrs", false);
      boolean collectBuildIdEnabled = featuresJson.optBoolean("collect_build_ids", false);
      FeatureFlags featureFlags = new FeatureFlags(collectReportsEnabled, collectAnrEnabled, collectBuildIdEnabled);
      long expiresAt;
      if (settingsJson.has("expires_at")) {
         expiresAt = settingsJson.optLong("expires_at");
      } else {
         // cache_duration is in seconds, and the cast to long comes before the multiply. With the
         // default 3600, this gives now + 3,600,000 ms.
         expiresAt = (long)cacheDuration * 1000L + System.currentTimeMillis();
      }

      return new SettingsData(expiresAt, sessionConfig, featureFlags, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds);
   }

   @Override
   public final List getComponents(ComponentRegistrar subject) {
      List mapped = new ArrayList();
      Iterator iterator = subject.getComponents().iterator();

      while(iterator.hasNext()) {
         ComponentInfo component = (ComponentInfo)iterator.next();
         String name = component.name;
         if (name != null) {
            LibraryVersionComponent factory = new LibraryVersionComponent(1, component, name);
            component = new ComponentInfo(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents);
         }

         mapped.add(component);
      }

      return mapped;
   }

   public static AppHelper getInstance() {
      if (instance == null) {
         // Kind 16 has no case in create, so the shared instance produces DefaultProduct.
         instance = new AppHelper(16);
      }

      return instance;
   }

   public AppHelper() {
      this(5);
   }

   public AppHelper(int kind) {
      this.kind = kind;
   }

   /**
    * Each call builds a new object. For kind 3 that means a new single-thread executor, which is
    * registered with TaskExecutors before it is returned.
    */
   @Override
   public final Object create() {
      switch(this.kind) {
      case 2:
         return new TimeCancelListener();
      case 3: {
         ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.defaultFactory);
         TaskExecutors.register(service);
         return service;
      }
      default:
         return new DefaultProduct();
      }
   }

}
