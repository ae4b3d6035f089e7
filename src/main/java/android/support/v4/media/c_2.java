/*
 * Static one-call wrappers around framework APIs: requesting and checking permissions, scheduling
 * an exact alarm, fetching the user service, building notification actions and audio tracks,
 * sizing and placing a drawable layer, and setting a preferred audio device, a media URI or a text
 * direction. Each method forwards its arguments straight to one platform call, and the class keeps
 * no shared state, so the methods can be called in any order.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.UserManager;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

public abstract class c_2 {

    /**
     * Results arrive in the activity's onRequestPermissionsResult tagged with the fixed request
     * code 12345, so the caller must match that code there.
     */
    public static void r(final Activity activity, final String[] permissions) {
        activity.requestPermissions(permissions, 12345);
    }

    public static void s(final AlarmManager alarmManager, final long triggerAtMillis, final PendingIntent pendingIntent) {
        // type 0 is RTC_WAKEUP
        alarmManager.setExactAndAllowWhileIdle(0, triggerAtMillis, pendingIntent);
    }

    public static int a(final Context context) {
        // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) rather than a
        // boolean.
        return context.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS");
    }

    public static Object p(final Context context) {
        // Typed as Object, so callers must cast the result to UserManager.
        return context.getSystemService(UserManager.class);
    }

    public static void q() {
        // noop
    }

    public static Notification.Action.Builder c(final Icon icon, final CharSequence title, final PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }

    /**
     * The builder is returned unconfigured, and f is meant to be applied to it before build().
     */
    public static AudioTrack.Builder e() {
        return new AudioTrack.Builder();
    }

    public static AudioTrack.Builder f(final AudioTrack.Builder builder) {
        // transfer mode 1 is MODE_STREAM
        return builder.setTransferMode(1);
    }

    public static void t(final LayerDrawable drawable) {
        // gravity 17 centers the layer at index 1
        drawable.setLayerGravity(1, 17);
    }

    public static void u(final LayerDrawable drawable, final int width, final int height) {
        // Targets the same layer index 1 that t centers, so the two calls together give that layer
        // a fixed centered size.
        drawable.setLayerSize(1, width, height);
    }

    public static void v(final AudioTrack track, final AudioDeviceInfo device) {
        // The boolean result of setPreferredDevice is discarded, so a rejected device goes
        // unreported.
        track.setPreferredDevice(device);
    }

    public static void y(final MediaDescription.Builder builder, final Uri uri) {
        builder.setMediaUri(uri);
    }

    public static void z(final StaticLayout.Builder builder, final TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }

}
