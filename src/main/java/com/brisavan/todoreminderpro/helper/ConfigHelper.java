/*
 * Fetches Firebase Remote Config flags for ads and free-version limits and mirrors them into
 * SharedPreferences, so readers get the last known values without waiting for the network. The
 * constructor starts an asynchronous fetch-and-activate tied to the activity. When it succeeds,
 * updateSharedPreferences copies each key under the same name. getRemoteConfig reads only the
 * preferences, falling back to fixed defaults for keys never saved, so a run before any successful
 * fetch sees those defaults.
 */
package com.brisavan.todoreminderpro.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RemoteConfig;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

import java.util.concurrent.TimeUnit;

public class ConfigHelper {

    private static ConfigHelper mInstance;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Each name is used as both the Remote Config parameter key and the SharedPreferences key, so
     * renaming one changes both lookups.
     */
    private final String SHOW_MAIN_BANNER_AD = "show_main_banner_ad";
    private final String SHOW_EDIT_BANNER_AD = "show_edit_banner_ad";
    private final String SHOW_START_APP_AD = "show_start_app_ad";
    private final String SHOW_THEME_REWARD_AD = "show_theme_reward_ad";
    private final String SHOW_EDIT_INTERSTITIAL_COUNT = "show_edit_interstitial_count";
    private final String SHOW_EDIT_INTERSTITIAL = "show_edit_interstitial";
    private final String LIMIT_FREE_VERSION = "limit_free_version";
    private Activity activity;

    /**
     * The first Activity passed in is kept for all later calls; later arguments are ignored once
     * the instance exists.
     */
    public static ConfigHelper getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new ConfigHelper(activity);
        }
        return mInstance;
    }

    public ConfigHelper(Activity activity) {
        this.activity = activity;
        try {
            // TimeUnit.HOURS.toSeconds(12) gives 43200 seconds; fetches within that interval of
            // the last successful one are served from the cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                    .build();

            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Values from this XML resource apply to any parameter the server does not return.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful()) {
                            remoteConfig.activate();
                            updateSharedPreferences();
                            Log.d("CONFIG_HELPER", "Config params updated");
                        } else {
                            Log.d("CONFIG_HELPER", "Config params fetch failed");
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One failing key aborts the remaining writes; keys written before it keep their new values.
     */
    private void updateSharedPreferences(){
        try {
            SharedPreferencesProvider.saveBooleanPreferences(activity, SHOW_MAIN_BANNER_AD, remoteConfig.getBoolean(SHOW_MAIN_BANNER_AD));
            SharedPreferencesProvider.saveBooleanPreferences(activity, SHOW_EDIT_BANNER_AD, remoteConfig.getBoolean(SHOW_EDIT_BANNER_AD));
            SharedPreferencesProvider.saveBooleanPreferences(activity, SHOW_START_APP_AD, remoteConfig.getBoolean(SHOW_START_APP_AD));
            SharedPreferencesProvider.saveBooleanPreferences(activity, SHOW_THEME_REWARD_AD, remoteConfig.getBoolean(SHOW_THEME_REWARD_AD));
            SharedPreferencesProvider.saveBooleanPreferences(activity, SHOW_EDIT_INTERSTITIAL, remoteConfig.getBoolean(SHOW_EDIT_INTERSTITIAL));
            SharedPreferencesProvider.saveBooleanPreferences(activity, LIMIT_FREE_VERSION, remoteConfig.getBoolean(LIMIT_FREE_VERSION));
            // The count is read as a double and truncated toward zero, so 3.7 is stored as 3.
            SharedPreferencesProvider.saveIntegerPreferences(activity, SHOW_EDIT_INTERSTITIAL_COUNT, (int) remoteConfig.getDouble(SHOW_EDIT_INTERSTITIAL_COUNT));
        } catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Unsaved keys default to ads shown, start-app ad off, interstitial on with a count of 3, and
     * the free-version limit on.
     */
    public RemoteConfig getRemoteConfig(){
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getSharedPreferences(activity);
        return RemoteConfig.builder()
                .mainBannerAd(sharedPreferences.getBoolean(SHOW_MAIN_BANNER_AD, true))
                .editBannerAd(sharedPreferences.getBoolean(SHOW_EDIT_BANNER_AD, true))
                .showThemeRewardAd(sharedPreferences.getBoolean(SHOW_THEME_REWARD_AD, true))
                .startAppAd(sharedPreferences.getBoolean(SHOW_START_APP_AD, false))
                .showEditInterstitial(sharedPreferences.getBoolean(SHOW_EDIT_INTERSTITIAL, true))
                .showEditInterstitialCount(sharedPreferences.getInt(SHOW_EDIT_INTERSTITIAL_COUNT, 3))
                .limitFreeVersion(sharedPreferences.getBoolean(LIMIT_FREE_VERSION, true))
                .build();
    }
}
