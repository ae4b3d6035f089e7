package app.libraries;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.m3_2;
import androidx.drawerlayout.widget.DrawerLayout;

import c4.i_2;

import com.google.android.gms.internal.ads.s11;
import com.google.android.gms.internal.measurement.m4_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.brisavan.todoreminderpro.BackupActivity;
import com.brisavan.todoreminderpro.BackupFileRunnable;
import com.brisavan.todoreminderpro.BackupListAdapter;
import com.brisavan.todoreminderpro.BackupManager;
import com.brisavan.todoreminderpro.BackupRestoreManager;
import com.brisavan.todoreminderpro.MainActivity;
import com.brisavan.todoreminderpro.MainActivityClickListener;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RestoreRunnable;
import com.brisavan.todoreminderpro.SettingsActivity;
import com.brisavan.todoreminderpro.StatisticActivity;
import com.brisavan.todoreminderpro.model.DialogContent;

import f.g_2;
import f.o0_2;
import f.p0_2;

import g0.p_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Set;

import k.b0_2;
import k.m_2;
import k.o_2;

import o0.g2_2;
import o0.z_2;

import o3.g0_2;

import org.json.JSONArray;
import org.json.JSONException;

import p0.u;

import s4.d3_2;
import s4.e5_2;
import s4.h2_2;
import s4.l5_2;

import y9.v_2;

/**
 * One class serving several unrelated callback interfaces. Methods that switch on type pick their
 * branch from it, and data holds the object that behaviour needs. Each method casts data to its
 * own expected type, so calling one on a holder built for another throws ClassCastException.
 */
public final class TaggedHolder implements b0_2, m_2, p_2, u, x2.b_2, s11, d4.c_2, l5_2, z_2, m3_2 {
    public static volatile TaggedHolder cachedInstance;
    // Selects which of the combined behaviours this instance performs.
    public final int type;
    public Object data;

    /**
     * Leaves data null. Only methods that assign data before reading it, such as c with type 8,
     * can be used.
     */
    public TaggedHolder(int type, int unused) {
        this.type = type;
    }

    /**
     * True only when "gcm.n.e" or its long form "gcm.notification.e" is exactly "1". Values such
     * as "true" give false.
     */
    public static boolean isNotificationFlagSet(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * "gcm.n." is 6 characters, so "gcm.n.title" becomes "title". Long "gcm.notification." keys
     * are returned unchanged.
     */
    public static String stripNotificationPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    @Override
    public void V(a4.b_2 listener) {
        ((i_2) this.data).V(listener);
    }

    /**
     * Accepts "1" or "true" in any letter case. A missing key yields null, which parses to false.
     */
    public boolean getBooleanParam(String key) {
        String val = getStringParam(key);
        return "1".equals(val) || Boolean.parseBoolean(val);
    }

    /**
     * Returns null for a missing, empty or non-integer value; the last case is only logged.
     * Callers must handle null.
     */
    public Integer getIntegerParam(String key) {
        String intString = getStringParam(key);
        if (!TextUtils.isEmpty(intString)) {
            try {
                return Integer.parseInt(intString);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + intString + ") into an int");
            }
        }
        return null;
    }

    /**
     * Type 8 stores the result in data, replacing what it held. Every other type only logs.
     */
    @Override
    public void c(Object result) {
        switch (this.type) {
            case 8:
                this.data = result;
                return;
            default:
                g0_2.e("Initialized webview successfully for SDKCore.");
                return;
        }
    }

    /**
     * A submenu is mapped to its root menu before the panel search. When no panel holds that menu,
     * nothing happens.
     */
    @Override
    public void d(o_2 menu, boolean allMenusAreClosing) {
        o_2 parentMenu = menu.k();
        boolean toggleMenu = parentMenu != menu;
        p0_2 appCompatDelegate = (p0_2) this.data;
        if (toggleMenu) {
            menu = parentMenu;
        }
        // A null panel array counts as empty.
        o0_2[] panels = appCompatDelegate.h0;
        int N = panels != null ? panels.length : 0;
        int i = 0;
        o0_2 panel;
        while (true) {
            if (i < N) {
                panel = panels[i];
                if (panel != null && panel.h == menu) {
                    break;
                }
                i++;
            } else {
                panel = null;
                break;
            }
        }
        if (panel != null) {
            // For a submenu, u always gets true, whatever allMenusAreClosing was. Only a root menu
            // forwards the flag.
            if (toggleMenu) {
                appCompatDelegate.s(panel.a, panel, parentMenu);
                ((p0_2) this.data).u(panel, true);
                return;
            }
            appCompatDelegate.u(panel, allMenusAreClosing);
        }
    }

    /**
     * Returns null for a missing, empty or malformed value. Malformed JSON is only logged.
     */
    public JSONArray getJsonArrayParam(String key) {
        String jsonString = getStringParam(key);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONArray(jsonString);
            } catch (JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + jsonString + ", falling back to default");
            }
        }
        return null;
    }

    @Override
    public boolean f(View drawerView) {
        if (DrawerLayout.n(drawerView) && ((DrawerLayout) this.data).i(drawerView) != 2) {
            ((DrawerLayout) this.data).b(drawerView);
            return true;
        }
        return false;
    }

    /**
     * Resolution order: a literal value under keyRoot, then a string resource named by keyRoot +
     * "_loc_key", formatted with the JSON array under keyRoot + "_loc_args". Returns null when
     * there is no literal and no resource key, when the resource name does not exist, or when the
     * arguments are too few.
     */
    public String getLocalizedParam(Resources resources, String packageName, String keyRoot) {
        String val = getStringParam(keyRoot);
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        String resourceKey = getStringParam(keyRoot.concat("_loc_key"));
        if (TextUtils.isEmpty(resourceKey)) {
            return null;
        }
        // getIdentifier returns 0 for an unknown name.
        int resourceId = resources.getIdentifier(resourceKey, "string", packageName);
        if (resourceId == 0) {
            Log.w("NotificationParams", stripNotificationPrefix(keyRoot.concat("_loc_key")) + " resource not found: " + keyRoot + " Default value will be used.");
            return null;
        }
        JSONArray argsArray = getJsonArrayParam(keyRoot.concat("_loc_args"));
        String[] args;
        if (argsArray == null) {
            args = null;
        } else {
            int length = argsArray.length();
            args = new String[length];
            // Every argument is passed as a String. Only MissingFormatArgumentException is caught,
            // so a specifier that rejects a String, such as %d, throws out of this method.
            for (int i = 0; i < length; i++) {
                args[i] = argsArray.optString(i);
            }
        }
        // Without arguments the resource is read unformatted, and its specifiers stay literal
        // text.
        if (args == null) {
            return resources.getString(resourceId);
        }
        try {
            return resources.getString(resourceId, (Object[]) args);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(keyRoot) + ": " + Arrays.toString(args) + " Default value will be used.", e);
            return null;
        }
    }

    /**
     * Builds one configuration per priority. DEFAULT gets 30000 and 86400000, HIGHEST gets 1000
     * and 86400000, and VERY_LOW gets 86400000 twice plus the DEVICE_IDLE flag.
     */
    @Override
    public Object get() {
        d3.a_2 clock = (d3.a_2) ((f9.a_2) this.data).get();
        m4_2 builder = new m4_2(20, null);
        g_2 g2 = new g_2(15);
        Set<a3.e_2> emptyFlags = Collections.emptySet();
        if (emptyFlags == null) {
            throw new NullPointerException("Null flags");
        }
        g2.z = emptyFlags;
        g2.x = 30000L;
        g2.y = 86400000L;
        a3.c_2 c2 = g2.m();
        ((Map) builder.y).put(s2.c_2.DEFAULT, c2);
        g_2 g2_2 = new g_2(15);
        emptyFlags = Collections.emptySet();
        if (emptyFlags == null) {
            throw new NullPointerException("Null flags");
        }
        g2_2.z = emptyFlags;
        g2_2.x = 1000L;
        g2_2.y = 86400000L;
        a3.c_2 c2_2 = g2_2.m();
        ((Map) builder.y).put(s2.c_2.HIGHEST, c2_2);
        g_2 g2_3 = new g_2(15);
        emptyFlags = Collections.emptySet();
        if (emptyFlags == null) {
            throw new NullPointerException("Null flags");
        }
        g2_3.z = emptyFlags;
        g2_3.x = 86400000L;
        g2_3.y = 86400000L;
        Set<a3.e_2> idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(a3.e_2.DEVICE_IDLE)));
        if (idleFlags == null) {
            throw new NullPointerException("Null flags");
        }
        // VERY_LOW replaces the empty flag set assigned above before m builds it.
        g2_3.z = idleFlags;
        a3.c_2 c2_3 = g2_3.m();
        ((Map) builder.y).put(s2.c_2.VERY_LOW, c2_3);
        builder.x = clock;
        if (clock == null) {
            throw new NullPointerException("missing required property: clock");
        }
        // Fails unless every s2.c_2 constant has an entry. A new priority constant needs its
        // configuration added here.
        if (((Map) builder.y).keySet().size() < s2.c_2.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        Map<s2.c_2, a3.c_2> configMap = (Map) builder.y;
        // The builder gets a fresh map, so the map handed to a3.b_2 is no longer reachable through
        // the builder.
        builder.y = new HashMap();
        return new a3.b_2((d3.a_2) builder.x, configMap);
    }

    /**
     * An empty or null appId drops the event. It is logged through H only when H is non-null,
     * otherwise discarded without a trace. Other ids are posted through m().v.
     */
    @Override
    public void h(String appId, String str, Bundle bundle) {
        if (TextUtils.isEmpty(appId)) {
            d3_2 d3 = ((e5_2) this.data).H;
            if (d3 != null) {
                h2_2 h2 = d3.E;
                d3_2.e(h2);
                h2.B.c(str, "AppId not known when logging event");
                return;
            }
            return;
        }
        ((e5_2) this.data).m().v(new k.g_2(this, appId, str, bundle, 14));
    }

    /**
     * Replaces the previous H with one built from the new insets. The old callback is removed from
     * A.W first and the contains check skips duplicates, so repeated inset passes register exactly
     * one callback. Returns the insets unchanged.
     */
    @Override
    public g2_2 i(View v, g2_2 insets) {
        b5.h_2 bottomSheetDialog = (b5.h_2) this.data;
        if (bottomSheetDialog.H != null) {
            bottomSheetDialog.A.W.remove(bottomSheetDialog.H);
        }
        b5.h_2 bottomSheetDialog2 = (b5.h_2) this.data;
        bottomSheetDialog2.H = new b5.g_2(bottomSheetDialog2.D, insets);
        b5.h_2 bottomSheetDialog3 = (b5.h_2) this.data;
        // e runs on the dialog window before the callback is registered.
        bottomSheetDialog3.H.e(bottomSheetDialog3.getWindow());
        b5.h_2 bottomSheetDialog4 = (b5.h_2) this.data;
        BottomSheetBehavior behavior = bottomSheetDialog4.A;
        b5.g_2 edgeToEdgeCallback = bottomSheetDialog4.H;
        ArrayList arrayList = behavior.W;
        if (!arrayList.contains(edgeToEdgeCallback)) {
            arrayList.add(edgeToEdgeCallback);
        }
        return insets;
    }

    @Override
    public int j(Object obj) {
        return ((f0.g_2) obj).b;
    }

    @Override
    public boolean k(Object obj) {
        return ((f0.g_2) obj).c;
    }

    /**
     * Always returns true. onMenuOpened with feature id 108 is sent only for a root menu, when b0
     * is set, E() is non-null and m0 is false.
     */
    @Override
    public boolean l(o_2 menu) {
        if (menu == menu.k()) {
            p0_2 appCompatDelegate = (p0_2) this.data;
            if (appCompatDelegate.b0) {
                Window.Callback windowCallback = appCompatDelegate.E();
                if (windowCallback != null && !((p0_2) this.data).m0) {
                    windowCallback.onMenuOpened(108, menu);
                    return true;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    @Override
    public void p(o_2 menu) {
    }

    /**
     * Returns a live view, not a copy: later additions to data show through it. The lock is held
     * only while the wrapper is created.
     */
    public Set<LibraryVersion> getUnmodifiableSet() {
        synchronized ((Set) this.data) {
            return Collections.unmodifiableSet((Set) this.data);
        }
    }

    /**
     * Type 3 handles backup item actions and returns false for an unknown item. Every other type
     * handles drawer items. Both return false when no listener or callback is set.
     */
    @Override
    public boolean n(o_2 menu, MenuItem item) {
        switch (this.type) {
            case 3:
                k1.a_2 listener = (k1.a_2) ((f7.b_2) this.data).e;
                if (listener != null) {
                    return true;
                }
                return false;
            default:
                m5.a_2 callback = ((NavigationView) this.data).F;
                if (callback != null) {
                    ((DrawerLayout) mainActivity.findViewById(R.id.drawer_layout)).c();
                    return true;
                }
                return false;
        }
    }

    // Looks up a key, falling back to the long "gcm.notification." form of a "gcm.n." key.
    public String getStringParam(String key) {
        // Switches to the long key only when the short key is absent and the long one is present.
        // Otherwise the original key is read, giving null if missing.
        if (!((Bundle) this.data).containsKey(key) && key.startsWith("gcm.n.")) {
            String nKey = !key.startsWith("gcm.n.") ? key : key.replace("gcm.n.", "gcm.notification.");
            if (((Bundle) this.data).containsKey(nKey)) {
                key = nKey;
            }
        }
        return ((Bundle) this.data).getString(key);
    }

    public TaggedHolder(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Type 0 starts with an empty HashSet in data, the set that getUnmodifiableSet wraps.
     */
    public TaggedHolder(Object source) {
        this.type = 0;
        this.data = new HashSet();
    }

    /**
     * Bundle's copy constructor copies the mappings shallowly. Later changes to the caller's
     * bundle do not affect this holder, but shared values are not duplicated.
     */
    public TaggedHolder(Bundle bundle) {
        this.type = 18;
        this.data = new Bundle(bundle);
    }

    /**
     * Reports "sgf" with the throwable's message as the reason, and that message may be null.
     */
    @Override
    public void v(Throwable th) {
        l3.l_2.A.g.h("SignalGeneratorImpl.initializeWebViewForSignalCollection", th);
        u3.b_2 signalGenerator = (u3.b_2) this.data;
        v_2.G(signalGenerator.J, signalGenerator.B, "sgf", new Pair<>("sgf_reason", th.getMessage()));
        g0_2.h("Failed to initialize webview for loading SDKCore. ", th);
    }

    // Copies the extras, keeping only "google.c.a." keys and "from".
    public Bundle copyFilteredExtras() {
        // Iterates the original's keys while removing from the copy, so the key set being iterated
        // is never modified. "from" must match exactly.
        Bundle bundle = new Bundle((Bundle) this.data);
        for (String key : ((Bundle) this.data).keySet()) {
            boolean z = false;
            if (key.startsWith("google.c.a.") || key.equals("from")) {
                z = true;
            }
            if (!z) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    /**
     * The empty block returns only after any thread holding data's monitor releases it. That
     * thread's writes made under the lock are then visible here.
     */
    public void syncBarrier() {
        synchronized ((ma.g_2) this.data) {
        }
    }
}
