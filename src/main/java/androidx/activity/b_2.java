/*
 * A Runnable that carries a kind code and a target object so that small deferred actions can be
 * posted to a handler or executor as one type. run() switches on the code, casts the target to the
 * type that branch expects and performs the action: refreshing a menu, recreating an activity with
 * a reflective relaunch on older releases, showing the soft keyboard, settling a side sheet,
 * syncing dropdown state, persisting a queued list to preferences, timing out a messaging intent,
 * updating a quick-settings tile or reporting a billing disconnect.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.github.appintro.AppIntroBase;
import com.google.android.gms.internal.ads.bi0;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.brisavan.todoreminderpro.QuickSettingsService;

import java.lang.reflect.Method;
import java.util.ArrayDeque;

import billing.BillingHolder;
import core.ActivityRecreator;
import core.CallbackTask;
import core.LifecycleCallbacks;
import core.RecreateGuard;
import dropdown.DropdownHolder;
import dropdown.DropdownState;
import host.ScrollHost;
import messaging.IntentHandler;
import prefs.PreferenceWriter;
import result.BillingError;
import scroll.ScrollState;
import service.ServiceStateHolder;
import sidesheet.SideSheetState;
import status.ConnectionState;

public final class b_2 implements Runnable {
    /**
     * Selects the branch in run(); kind 7, any value above 14 and any negative value all reach the
     * default billing branch.
     */
    public final int w;
    /**
     * Must match the type the chosen branch casts to, or run() throws ClassCastException.
     */
    public final Object x;

    public b_2(int kind, Object target) {
        this.w = kind;
        this.x = target;
    }

    @Override
    public final void run() {
        switch (w) {
            case 0:
                ((h_2) x).invalidateMenu();
                break;
            case 1:
                j_2.a((j_2) x);
                break;
            case 2:
                ((p_2) x).b();
                break;
            case 3:
                {
                    Activity activity = (Activity) x;
                    // reading the field makes sure its class is initialised
                    Object marker = RecreateGuard.MARKER;
                    // A finishing activity is left alone, since recreating it would bring back a
                    // screen that is closing.
                    if (activity.isFinishing()) {
                        break;
                    }
                    boolean framework = false;
                    // From API 28, recreate() is used directly and the reflection path is skipped.
                    if (Build.VERSION.SDK_INT >= 28) {
                        framework = true;
                        Class threadClass = ActivityRecreator.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class threadClass = ActivityRecreator.activityThreadClass;
                        boolean oreo = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
                        Method method = ActivityRecreator.requestRelaunchMethod;
                        // The reflective path runs only if requestRelaunch was found on API 26/27
                        // and at least one performStop variant was found; otherwise framework
                        // stays false and the plain recreate below runs.
                        if ((!oreo || method != null) && (ActivityRecreator.performStopLegacyMethod != null || ActivityRecreator.performStopMethod != null)) {
                            try {
                                // A null token or null main thread also leaves framework false,
                                // which leads to the plain recreate.
                                Object token = ActivityRecreator.tokenField.get(activity);
                                if (token != null) {
                                    Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        // The callback is registered and its kind-2 task posted
                                        // before the relaunch, so it is in place when the activity
                                        // is torn down.
                                        LifecycleCallbacks callback = new LifecycleCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callback);
                                        Handler handler = ActivityRecreator.mainHandler;
                                        handler.post(new androidx.appcompat.widget.j_2(callback, token, 2));
                                        boolean oreo2 = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
                                        try {
                                            if (oreo2) {
                                                // On 26/27 the relaunch goes through
                                                // ActivityThread.requestRelaunch with the token,
                                                // null lists, zero config changes and false flags.
                                                method.invoke(activityThread, new Object[]{token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE});
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            // Posted in finally so the kind-3 cleanup task is
                                            // queued even if invoke or recreate throws.
                                            handler.post(new androidx.appcompat.widget.j_2(application, callback, 3));
                                        }
                                        // Reached only without an exception; if invoke throws,
                                        // finally still runs, the catch swallows the error, and
                                        // the activity is recreated at the end of the branch.
                                        framework = true;
                                    }
                                }
                            } catch (Throwable ignored) {
                                // fall back to a plain recreate below
                            }
                        }
                    }
                    if (framework) {
                        break;
                    }
                    activity.recreate();
                    break;
                }
            case 4:
                View view = (View) x;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                break;
            case 5:
                AppIntroBase.p((AppIntroBase) x);
                break;
            case 6:
                ScrollState scrollState = (ScrollState) x;
                // getClass() makes a null target fail at once with a NullPointerException before
                // the task is built.
                scrollState.getClass();
                CallbackTask task = new CallbackTask(6, scrollState);
                ((ScrollHost) scrollState.host).execute(task);
                break;
            case 8:
                SideSheetState sideSheetState = (SideSheetState) x;
                // The pending flag is cleared first so another settle request can be scheduled
                // from here on.
                sideSheetState.pending = false;
                // While i reports it is still settling, settle is called again with the same
                // target; otherwise s is applied only when h equals 2, and nothing else happens.
                if (((SideSheetBehavior) sideSheetState.behavior).i == null || !((SideSheetBehavior) sideSheetState.behavior).i.isSettling()) {
                    if (((SideSheetBehavior) sideSheetState.behavior).h == 2) {
                        ((SideSheetBehavior) sideSheetState.behavior).s(sideSheetState.targetState);
                        break;
                    }
                    break;
                } else {
                    sideSheetState.settle(sideSheetState.targetState);
                    break;
                }
            case 9:
                ((DropdownHolder) x).setChecked(true);
                break;
            case 10:
                DropdownState dropdownState = (DropdownState) x;
                boolean isPopupShowing = dropdownState.autoCompleteView.isPopupShowing();
                // The current popup visibility is copied into both the checked flag and
                // popupShowing so the two stay in step.
                dropdownState.setChecked(isPopupShowing);
                dropdownState.popupShowing = isPopupShowing;
                break;
            case 11:
                ServiceStateHolder serviceStateHolder = (ServiceStateHolder) x;
                // reading the field makes sure its class is initialised
                Object stateMarker = ServiceStateHolder.MARKER;
                serviceStateHolder.setActive(false);
                break;
            case 12:
                PreferenceWriter preferenceWriter = (PreferenceWriter) x;
                ArrayDeque queue = (ArrayDeque) preferenceWriter.queue;
                // Holding the queue's lock keeps other threads from changing it during iteration
                // and the write.
                synchronized (queue) {
                    // every entry is followed by the separator
                    StringBuilder builder = new StringBuilder();
                    for (String entry : (ArrayDeque<String>) preferenceWriter.queue) {
                        builder.append(entry);
                        builder.append((String) preferenceWriter.separator);
                    }
                    ((SharedPreferences) preferenceWriter.preferences).edit().putString((String) preferenceWriter.key, builder.toString()).commit();
                }
                break;
            case 13:
                IntentHandler intentHandler = (IntentHandler) x;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + intentHandler.intent.getAction() + " finishing.");
                // After the warning, null is passed to completion.d so the waiting caller is
                // released.
                intentHandler.completion.d(null);
                break;
            case 14:
                QuickSettingsService quickSettingsService = (QuickSettingsService) x;
                int flagZero = QuickSettingsService.FLAG_ZERO;
                quickSettingsService.getClass();
                // getQsTile() can return null when the tile is not bound, hence the check before
                // each use.
                if (quickSettingsService.getQsTile() != null) {
                    // State 1 is Tile.STATE_INACTIVE, and updateTile() is needed for the change to
                    // appear.
                    quickSettingsService.getQsTile().setState(1);
                    quickSettingsService.getQsTile().updateTile();
                }
                break;
            default:
                bi0 billingClient = ((BillingHolder) x).client.listener;
                // Reports a CLIENT_DISCONNECTED error with the disconnect message and codes 99 and
                // 4 through the static bi0.d.
                bi0.d(new BillingError(ConnectionState.CLIENT_DISCONNECTED, "Billing service: disconnected", 99, 4));
                break;
        }
    }
}
