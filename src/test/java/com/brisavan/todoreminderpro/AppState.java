/*
 * Test helpers shared by the screen tests. reset wipes static singleton state between Robolectric
 * runs, freshFreeInstall seeds install data and preferences, task builds a plain open Task, and
 * idle and layOut drive the main looper and view layout. Tests call reset and then
 * freshFreeInstall in setUp, before anything touches TaskDatabase, so that singletons are rebuilt
 * against the new application.
 */
package com.brisavan.todoreminderpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.brisavan.todoreminderpro.model.Task;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives each test a new application but keeps the classes loaded: the app's singletons
 * (and the stand-ins') would carry the previous test's objects. This clears them, as a new process would.
 */
public final class AppState {
    /**
     * Fully qualified class names, each loaded with Class.forName; a name that no longer resolves
     * fails every test through the AssertionError below.
     */
    private static final String[] SINGLETONS = {
            "com.brisavan.todoreminderpro.TaskDatabase",
            "com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider",
            "com.brisavan.todoreminderpro.helper.ConfigHelper",
            "com.brisavan.todoreminderpro.helper.AdHelper",
            "com.brisavan.todoreminderpro.helper.AuthHelper",
            "com.brisavan.todoreminderpro.helper.PremiumHelper",
            "data.TaskRepository",
            "net.gotev.speech.Speech",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.firebase.messaging.FirebaseMessaging",
            "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.android.gms.ads.rewarded.RewardedAd",
            "com.squareup.picasso.Picasso",
    };

    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final statics cannot be reassigned through Field.set and are skipped. Every
                    // other static field is cleared, so the class holds no object from the
                    // previous test.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        // Boolean fields are reset to false because a primitive cannot take null;
                        // object fields become null.
                        field.set(null, field.getType() == boolean.class ? (Object) false : null);
                    }
                }
            }
            // Android starts the manifest's content providers with the app; Robolectric does not.
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.brisavan.todoreminderpro.com.squareup.picasso");
        } catch (ReflectiveOperationException e) {
            // A reflective failure is a setup error. It surfaces as an AssertionError, so the test
            // fails instead of running against stale state.
            throw new AssertionError(e);
        }
    }

    /**
     * A free user who installed the app now and has seen the intro. Robolectric reports
     * firstInstallTime 0, and a missing installationDate is 0 too: both read as paid.
     */
    public static void freshFreeInstall() {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        // Setting firstInstallTime to the current time instead of the reported 0 gives the install
        // an age of zero.
        info.firstInstallTime = System.currentTimeMillis();
        // commit writes synchronously, so both values are present before any activity is built;
        // the intro is recorded as already seen.
        application.getSharedPreferences("myAppPrefs", 0).edit().putBoolean("hasSeenIntro", true)
                .putLong("installationDate", System.currentTimeMillis()).commit();
    }

    /** An open task as the editor stores it. */
    public static Task task(String title, String dueDate) {
        // dueDate doubles as creationTime. Every repeat count is -1 and scheduledDays is an empty
        // JSON array; tests add a repeat by overriding one field, as with repeatDays(1). An empty
        // dueDate is how the tests express no due date.
        return Task.builder().title(title).description("").imagePath("").dueDate(dueDate).finishTime("")
                .scheduledDays("[]").creationTime(dueDate).tags("").updateTime("" + System.currentTimeMillis())
                .repeatHours(-1).repeatDays(-1).repeatWeeks(-1).repeatMonths(-1).repeatYears(-1).build();
    }

    /** Runs what the main thread has queued for the next second, as a device would while the user looks. */
    public static void idle() {
        // Robolectric's paused looper runs nothing on its own. idleFor advances its clock by one
        // second and runs every task posted or delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lays a list out on a 720 x 1280 screen, so that it creates its rows. */
    public static <T extends View> T layOut(T view) {
        // RecyclerView creates child views only during layout. Exact 720 x 1280 specs give the
        // list a fixed size, so getChildCount reflects the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view;
    }
}
