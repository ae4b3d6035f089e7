/*
 * Checks SettingsActivity against the preferences it reads and writes and against the screens that
 * use them afterwards. This covers switches, dark mode and colour themes gated by the paid state,
 * the font size and widget transparency spinners, tag titles, notification rows and leaving the
 * screen. open() builds the activity from any intent redirected to SettingsActivity and keeps its
 * controller in a field, so a test that reopens the screen destroys the old one first. Effects are
 * read from the "myAppPrefs" file, from SharedPreferencesProvider, from ShadowDialog's latest
 * dialog, or by building MainActivity and EditActivity and reading their views.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static com.brisavan.todoreminderpro.AppState.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.model.Tag;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.tasklist.TaskAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private Context context;
    /**
     * The "myAppPrefs" file opened in private mode (0), where most switches and the theme keys are
     * checked directly.
     */
    private SharedPreferences appPrefs;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        appPrefs = context.getSharedPreferences("myAppPrefs", 0);
    }

    @After
    public void tearDown() {
        // grantsReward is static, so a true left by one test would carry into the next; it is
        // reset after each.
        RewardedAd.grantsReward = false;
    }

    private SettingsActivity open(Intent intent) {
        // setClass overrides any component on the intent, so callers pass only extras.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent.setClass(context, SettingsActivity.class)).setup();
        idle();
        return controller.get();
    }


    private static String dialogTitle() {
        // Throws if no dialog has been shown or the latest one lacks titleTextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }

    private List<Object> mainRows() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = main.get().findViewById(R.id.scheduledTasksListView);
        // The rows are copied before the activity is closed so callers keep them afterwards.
        List<Object> rows = new ArrayList<>(((TaskAdapter) list.getAdapter()).items);
        main.close();
        return rows;
    }

    @Test
    public void switchesShowTheirSavedStateStoreEachChangeAndTakeEffect() {
        // Stored values the screen must show on open: vibration off and 24-hour time on; one task
        // an hour ahead puts a header row first in the list.
        appPrefs.edit().putBoolean("vibrate", false).commit();
        SharedPreferencesProvider.saveBooleanPreferences(context, context.getString(R.string.keyUse24Hours), true);
        TaskDatabase.getInstance(context).saveTask(AppState.task("Pay rent", "" + (System.currentTimeMillis() + 3600_000)));
        assertTrue(((RowItem) mainRows().get(0)).isHeader);
        SettingsActivity settings = open(new Intent());

        assertFalse(((CompoundButton) settings.findViewById(R.id.vibrationSwitch)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.timeFormatSwitch)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.headerSwitch)).isChecked());
        // Parallel arrays: the switch at index i writes the key at index i, so both must keep the
        // same length and order.
        int[] appSwitches = {R.id.vibrationSwitch, R.id.widgetShortSwitch, R.id.headerSwitch, R.id.deleteFinishedSwitch, R.id.cardSwitch, R.id.dueRedSwitch};
        String[] appKeys = {"vibrate", "widgetShort", "header", "deleteFinished", "card", "dueRed"};
        for (int i = 0; i < appSwitches.length; i++) {
            CompoundButton button = settings.findViewById(appSwitches[i]);
            button.performClick();
            // The default is the opposite of the switch, so a key that was never written fails the
            // check.
            assertEquals(appKeys[i], button.isChecked(), appPrefs.getBoolean(appKeys[i], !button.isChecked()));
        }
        int[] ownSwitches = {R.id.titleVisibleSwitch, R.id.timeFormatSwitch, R.id.showTextInTagsSwitch, R.id.weekStartSwitch};
        // These keys are resource strings stored through SharedPreferencesProvider instead of
        // "myAppPrefs".
        int[] ownKeys = {R.string.keyTitleVisible, R.string.keyUse24Hours, R.string.keyShowTitleForTags, R.string.keyWeekStartMonday};
        for (int i = 0; i < ownSwitches.length; i++) {
            CompoundButton button = settings.findViewById(ownSwitches[i]);
            button.performClick();
            assertEquals(button.isChecked(), SharedPreferencesProvider.getBooleanPreferences(context, context.getString(ownKeys[i]), !button.isChecked()));
        }
        // Destroyed before mainRows() builds the main screen, which then reads the values just
        // stored.
        controller.pause().stop().destroy();

        // Headers off: the list holds only the task; title hidden: the editor shows no title field.
        List<Object> rows = mainRows();
        assertEquals(1, rows.size());
        assertFalse(((RowItem) rows.get(0)).isHeader);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.titleEditTextLayout).getVisibility());
    }

    @Test
    public void darkModeIsForPaidUsersOnlyAndRecreatesTheScreenDark() {
        SettingsActivity settings = open(new Intent());
        CompoundButton darkMode = settings.findViewById(R.id.darkModeSwitch);
        darkMode.performClick();
        // For a free user the click is reverted, nothing is stored, and the pro offer dialog opens
        // instead.
        assertFalse(darkMode.isChecked());
        assertFalse(appPrefs.getBoolean(context.getString(R.string.settings_key_dark_mode), false));
        assertEquals(context.getString(R.string.proVersion), dialogTitle());
        controller.pause().stop().destroy();

        // With the paid state set, a newly opened screen lets the switch through.
        PremiumHelper.getInstance().setPremium(context);
        settings = open(new Intent());
        ((CompoundButton) settings.findViewById(R.id.darkModeSwitch)).performClick();
        idle();
        assertTrue(appPrefs.getBoolean(context.getString(R.string.settings_key_dark_mode), false));
        // The controller must now hold a different activity, and that new instance uses the dark
        // theme.
        SettingsActivity recreated = controller.get();
        assertTrue(recreated != settings);
        assertEquals(R.style.AppThemeDark, (int) shadowOf(recreated).callGetThemeResId());
    }

    @Test
    public void aLockedColourThemeNeedsTheRewardThenEveryScreenUsesIt() {
        Robolectric.buildActivity(MainActivity.class).setup().close();
        idle();
        SettingsActivity settings = open(new Intent());
        settings.findViewById(R.id.blueThemeTextView).performClick();
        assertEquals(context.getString(R.string.themesLocked), dialogTitle());
        // Accepting the locked-theme dialog while no reward is granted leaves showRewardVideo
        // true, so the theme stays locked.
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        assertTrue(PremiumHelper.getInstance().showRewardVideo(context));

        // From here the rewarded ad grants its reward; after accepting again showRewardVideo turns
        // false and a third tap applies blue.
        RewardedAd.grantsReward = true;
        settings.findViewById(R.id.blueThemeTextView).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        assertFalse(PremiumHelper.getInstance().showRewardVideo(context));
        settings.findViewById(R.id.blueThemeTextView).performClick();
        idle();

        assertEquals("blue", appPrefs.getString(context.getString(R.string.settings_key_theme_color), null));
        assertEquals(R.style.AppThemeBlue, (int) shadowOf(controller.get()).callGetThemeResId());
        // A newly built main screen picks up the stored colour too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.AppThemeBlue, (int) shadowOf(main).callGetThemeResId());
    }

    @Test
    public void fontSizeAndWidgetTransparencyAreStoredAndRead() {
        // A task with no due date gives the main list a row whose text size can be measured.
        TaskDatabase.getInstance(context).saveTask(AppState.task("Pay rent", ""));
        SettingsActivity settings = open(new Intent());
        ((Spinner) settings.findViewById(R.id.fontSizeSpinner)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.widgetTransparencySpinner)).setSelection(8);
        idle();
        assertEquals("LARGE", SharedPreferencesProvider.getSharedPreferences(context).getString(context.getString(R.string.keyFontSize), null));
        assertEquals(80, appPrefs.getInt(context.getString(R.string.keyWidgetBackgroundTransparency), 0));
        controller.pause().stop().destroy();

        settings = open(new Intent());
        // Reopening must restore both positions from what was stored.
        assertEquals(2, ((Spinner) settings.findViewById(R.id.fontSizeSpinner)).getSelectedItemPosition());
        assertEquals(8, ((Spinner) settings.findViewById(R.id.widgetTransparencySpinner)).getSelectedItemPosition());
        controller.pause().stop().destroy();

        // The list rows are 16sp, and LARGE makes them a fifth larger.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.scheduledTasksListView);
        // The last child is taken so the measured row is the task, not the header above it.
        layOut(list);
        TextView title = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.titleTextView);
        // 16sp converted to pixels for the display metrics, times 1.2 for LARGE, within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()) * 1.2f, title.getTextSize(), 0.01f);
    }

    @Test
    public void tagTitlesAreShownRequiredAndStoredOnLeaving() {
        SettingsActivity settings = open(new Intent().putExtra("showTagSettings", true));
        EditText red = settings.findViewById(R.id.tagRedEditText);
        // Each tag field starts with its colour name as the default title.
        assertEquals(context.getString(R.string.red), red.getText().toString());

        red.setText("");
        // An empty title is flagged on the layout as it is typed, and the error clears once text
        // is back.
        assertEquals(context.getString(R.string.not_empty), settings.tagRedLayout.getError().toString());
        red.setText("Work");
        assertNull(settings.tagRedLayout.getError());
        // Pausing is what saves the titles: tag "1" then holds "Work" and a settings-saved toast
        // shows.
        controller.pause();

        // Stays null if no tag has id "1", and the check below then throws.
        Tag tag = null;
        for (Object item : TaskDatabase.getInstance(context).getAllTags()) {
            if (((Tag) item).getId().equals("1")) {
                tag = (Tag) item;
            }
        }
        assertEquals("Work", tag.getCustomTitle());
        assertEquals(context.getString(R.string.settingsSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationPermissionAndSoundRows() {
        SettingsActivity settings = open(new Intent());
        settings.findViewById(R.id.notificationPermissionIcon).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        settings.findViewById(R.id.notificationSoundTextView).performClick();
        // The sound row opens the system settings page for notification channel "1".
        Intent channel = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("1", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void infoUpAndBackAndLeavingRefreshesTheWidget() {
        SettingsActivity settings = open(new Intent());
        shadowOf(settings).clickMenuItem(R.id.infoTextView);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.appVersion);
        assertEquals(context.getString(R.string.appVersion, 152), version.getText().toString());
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);

        // Up goes to the manifest's parent (Robolectric does not carry out navigateUpTo itself).
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), settings.getParentActivityIntent().getComponent().getClassName());
        // Pausing the settings screen sends a widget update broadcast, which the loop below looks
        // for among all recorded broadcasts.
        controller.pause();
        boolean widgetUpdate = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            widgetUpdate |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(broadcast.getAction());
        }
        assertTrue(widgetUpdate);

        settings = open(new Intent());
        // Back must start MainActivity explicitly and finish this screen.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
