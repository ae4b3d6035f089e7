/*
 * Drives the settings screen. onCreate binds switches, tag name fields, two spinners and fourteen
 * theme buttons to stored values, and the switch listener writes each toggle straight back to the
 * "myAppPrefs" file. Dark mode is gated by a premium check combined with a remote-config flag, and
 * it restarts the activity only once setup has finished. onResume refreshes the notification sound
 * label and permission icon and snapshots the current theme key. onPause then runs the tag-title
 * callback over every stored tag, asks all home-screen widgets to redraw, and logs an analytics
 * event when the theme differs from that snapshot.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;
import com.google.common.collect.Lists;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brisavan.todoreminderpro.bindings.CircleButton;
import com.brisavan.todoreminderpro.bindings.PreferencesSwitch;
import com.brisavan.todoreminderpro.model.DialogContent;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.AdHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.helper.BillingHelper;
import com.brisavan.todoreminderpro.helper.ConfigHelper;
import com.brisavan.todoreminderpro.helper.DialogFactory;
import com.brisavan.todoreminderpro.helper.NotificationHelper;
import com.brisavan.todoreminderpro.helper.PremiumHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Preference keys for the switches that onCheckedChanged maps by view id; onCreate reads the
     * same keys back, each with its own default.
     */
    private static final String CARD_ID = "card";
    private static final String DUE_RED_ID = "dueRed";
    private static final String VIBRATE_ID = "vibrate";
    private static final String WIDGET_SHORT_ID = "widgetShort";
    private static final String DELETE_FINISHED_ID = "deleteFinished";
    private static final String HEADER_ID = "header";
    /**
     * Font size spinner position used when the stored size string matches none of the known
     * values; position 1 is the medium label.
     */
    static final int DEFAULT_INDEX = 1;
    /**
     * Index i of this array is the label for i * 10 percent, so the eleven entries line up with
     * the eleven buckets computed in onCreate.
     */
    public final String[] transparencyLabels = {"0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"};
    public Toolbar toolbar;
    public PreferencesSwitch dailyOverviewSwitch;
    public SwitchCompat vibrationSwitch, widgetShortSwitch, darkModeSwitch, headerSwitch, deleteFinishedSwitch, cardSwitch, dueRedSwitch;
    public CircleButton blackThemeButton, redThemeButton, blueThemeButton, greenThemeButton, grayThemeButton, pinkThemeButton, orangeThemeButton, cyanThemeButton, goldThemeButton, green2ThemeButton, red2ThemeButton, green3ThemeButton, blue2ThemeButton, yellowThemeButton;
    public SharedPreferences sharedPreferences;
    public NotificationManager notificationManager;
    public ActivityResultLauncher notificationPermissionLauncher;
    public TextView notificationSoundTextView;
    public LinearLayout weekStartLayout;
    public ArrayList preferenceItems;
    public TaskDatabase taskDatabase;
    public EditText tagRedEditText, tagGreenEditText, tagBlueEditText, tagPinkEditText, tagOrangeEditText, tagPurpleEditText;
    public TextInputLayout tagRedLayout, tagGreenLayout, tagBlueLayout, tagPinkLayout, tagOrangeLayout, tagPurpleLayout;
    public AppCompatSpinner widgetTransparencySpinner;
    public AppCompatSpinner fontSizeSpinner;
    public ArrayAdapter spinnerAdapter;
    public String[] fontSizeLabels = new String[]{};
    public ArrayList themeButtons;
    public final ArrayList switches = new ArrayList();
    public final ArrayList tagEditTexts = new ArrayList();
    public final ArrayList tagLayouts = new ArrayList();
    public BillingHelper billingHelper;
    /**
     * Stays false while onCreate sets the initial switch states, so the dark-mode branch of
     * onCheckedChanged does not call recreate during setup.
     */
    public boolean created;
    public AlarmManager alarmManager;
    public ImageView notificationPermissionIcon;
    public RemoteConfig proState;
    public PremiumHelper themeHelper;
    public AdHelper adManager;
    /**
     * Theme key captured in onResume and compared in onPause to decide whether a theme change
     * event is logged.
     */
    public String lastTheme;
    public ScrollView mainScrollView;
    public SettingsLayoutListener tagSettingsListener;

    /**
     * Both bounds are inclusive, so isInRange(9, 0, 9) is true and isInRange(10, 0, 9) is false.
     */
    public static boolean isInRange(int number, int start, int end) {
        return number >= start && number <= end;
    }

    /**
     * Attaches a text watcher to the edit text that reports on the given input layout.
     */
    public final void bindTextWatcher(final TextInputLayout inputLayout, final EditText inputEditText) {
        inputEditText.addTextChangedListener(new RequiredFieldWatcher(this, inputLayout));
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Holds the preference key for every simple switch, not only vibration; each case picks
        // its key and saves the new checked state under it.
        String vibrateKey;
        switch (buttonView.getId()) {
            case R.id.darkModeSwitch:
                // Dark mode is blocked only when the user is not premium and the remote config
                // also limits the free version; if either condition is false, the toggle is saved.
                if (!themeHelper.isPremium(getApplicationContext()) && proState.limitFreeVersion) {
                    darkModeSwitch.setChecked(!isChecked);
                    showProDialog();
                } else {
                    savePreference(getResources().getString(R.string.settings_key_dark_mode), isChecked);
                    // recreate rebuilds the activity so the new dark mode setting takes effect.
                    // The created guard keeps the setChecked calls in onCreate from restarting the
                    // screen in a loop.
                    if (created) recreate();
                }
                break;
            case R.id.cardSwitch:
                vibrateKey = CARD_ID;
                savePreference(vibrateKey, isChecked);
                break;
            case R.id.dueRedSwitch:
                vibrateKey = DUE_RED_ID;
                savePreference(vibrateKey, isChecked);
                break;
            case R.id.vibrationSwitch:
                vibrateKey = VIBRATE_ID;
                savePreference(vibrateKey, isChecked);
                break;
            case R.id.widgetShortSwitch:
                vibrateKey = WIDGET_SHORT_ID;
                savePreference(vibrateKey, isChecked);
                break;
            case R.id.deleteFinishedSwitch:
                vibrateKey = DELETE_FINISHED_ID;
                savePreference(vibrateKey, isChecked);
                break;
            case R.id.headerSwitch:
                vibrateKey = HEADER_ID;
                savePreference(vibrateKey, isChecked);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The permission launcher exists only on API 33 and later and must be registered during
        // creation. Its result callback is empty because onResume re-checks the permission and
        // updates the icon when the screen comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });
        }
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        fontSizeLabels = new String[]{getString(R.string.small), getString(R.string.medium), getString(R.string.large)};
        taskDatabase = TaskDatabase.getInstance(this);
        preferenceItems = taskDatabase.getAllTags();
        // Remote config state read once here; onCheckedChanged uses its limitFreeVersion flag for
        // the dark mode gate.
        proState = ConfigHelper.getInstance(this).getRemoteConfig();
        // Every screen works with the same AdHelper.
        adManager = AdHelper.getInstance();
        themeHelper = PremiumHelper.getInstance();
        billingHelper = new BillingHelper(this);
        // Purchase success and purchase error callbacks are bound to this activity before any
        // purchase flow can be started from the pro dialog.
        billingHelper.setOnProductPurchased(new SettingsActivityCallbacks(this, 5));
        billingHelper.setOnPurchaseError(new SettingsActionRunnable(this, 1));
        // Mode 0 is Context.MODE_PRIVATE. Every switch written by savePreference lives in this
        // file, while the font size is read through SharedPreferencesProvider.
        sharedPreferences = getApplicationContext().getSharedPreferences("myAppPrefs", 0);
        LinearLayout notificationLayout = findViewById(R.id.notificationPermissionLayout);
        View notificationSoundLayout = findViewById(R.id.notificationLayout);
        // From Android O on, the sound belongs to the notification channel, which onResume reads,
        // so the app-level sound row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationSoundLayout.setVisibility(View.GONE);
        }
        weekStartLayout = findViewById(R.id.weekStartLayout);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) weekStartLayout.setVisibility(View.GONE);
        mainScrollView = findViewById(R.id.mainScrollView);
        RelativeLayout permissionLayout;
        permissionLayout = findViewById(R.id.permissionLayout);
        // The permission row only makes sense where POST_NOTIFICATIONS is a runtime permission; on
        // older versions the whole layout is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionIcon = findViewById(R.id.notificationPermissionIcon);
            notificationPermissionIcon.setOnClickListener(new SettingsClickListener(this, 0));
        } else {
            permissionLayout.setVisibility(View.GONE);
        }
        vibrationSwitch = findViewById(R.id.vibrationSwitch);
        // Listeners are attached before the stored states are applied further down. Those
        // setChecked calls therefore run onCheckedChanged and write the same values back to
        // preferences.
        vibrationSwitch.setOnCheckedChangeListener(this);
        switches.add(vibrationSwitch);
        widgetShortSwitch = findViewById(R.id.widgetShortSwitch);
        widgetShortSwitch.setOnCheckedChangeListener(this);
        switches.add(widgetShortSwitch);
        darkModeSwitch = findViewById(R.id.darkModeSwitch);
        darkModeSwitch.setOnCheckedChangeListener(this);
        switches.add(darkModeSwitch);
        headerSwitch = findViewById(R.id.headerSwitch);
        headerSwitch.setOnCheckedChangeListener(this);
        switches.add(headerSwitch);
        deleteFinishedSwitch = findViewById(R.id.deleteFinishedSwitch);
        deleteFinishedSwitch.setOnCheckedChangeListener(this);
        switches.add(deleteFinishedSwitch);
        tagRedEditText = findViewById(R.id.tagRedEditText);
        tagEditTexts.add(tagRedEditText);
        tagRedLayout = findViewById(R.id.tagRedEditTextLayout);
        bindTextWatcher(tagRedLayout, tagRedEditText);
        tagGreenEditText = findViewById(R.id.tagGreenEditText);
        tagEditTexts.add(tagGreenEditText);
        tagGreenLayout = findViewById(R.id.tagGreenEditTextLayout);
        bindTextWatcher(tagGreenLayout, tagGreenEditText);
        tagBlueEditText = findViewById(R.id.tagBlueEditText);
        tagEditTexts.add(tagBlueEditText);
        tagBlueLayout = findViewById(R.id.tagBlueEditTextLayout);
        bindTextWatcher(tagBlueLayout, tagBlueEditText);
        tagPinkEditText = findViewById(R.id.tagPinkEditText);
        tagEditTexts.add(tagPinkEditText);
        tagPinkLayout = findViewById(R.id.tagPinkEditTextLayout);
        bindTextWatcher(tagPinkLayout, tagPinkEditText);
        tagOrangeEditText = findViewById(R.id.tagOrangeEditText);
        tagEditTexts.add(tagOrangeEditText);
        tagOrangeLayout = findViewById(R.id.tagOrangeEditTextLayout);
        bindTextWatcher(tagOrangeLayout, tagOrangeEditText);
        tagPurpleEditText = findViewById(R.id.tagPurpleEditText);
        tagEditTexts.add(tagPurpleEditText);
        tagPurpleLayout = findViewById(R.id.tagPurpleEditTextLayout);
        bindTextWatcher(tagPurpleLayout, tagPurpleEditText);
        // Layouts are collected in the same red, green, blue, pink, orange, purple order as the
        // edit texts above.
        tagLayouts.add(tagRedLayout);
        tagLayouts.add(tagGreenLayout);
        tagLayouts.add(tagBlueLayout);
        tagLayouts.add(tagPinkLayout);
        tagLayouts.add(tagOrangeLayout);
        tagLayouts.add(tagPurpleLayout);
        tagEditTexts.add(tagRedEditText);
        tagEditTexts.add(tagGreenEditText);
        tagEditTexts.add(tagBlueEditText);
        tagEditTexts.add(tagPinkEditText);
        tagEditTexts.add(tagOrangeEditText);
        tagEditTexts.add(tagPurpleEditText);
        widgetTransparencySpinner = findViewById(R.id.widgetTransparencySpinner);
        // The adapter is wrapped in the app theme so the dropdown items are styled like the rest
        // of the screen.
        ArrayList stringArrayList = new ArrayList<>(Arrays.asList(transparencyLabels));
        spinnerAdapter = new ArrayAdapter(
                new ContextThemeWrapper(this, ThemeHelper.getAppTheme(this)),
                R.layout.support_simple_spinner_dropdown_item,
                stringArrayList);
        widgetTransparencySpinner.setAdapter(spinnerAdapter);
        // A missing key reads as 0, which selects the 0% entry.
        int savedTransparency = sharedPreferences.getInt(getResources().getString(R.string.keyWidgetBackgroundTransparency), 0);
        // Maps the stored percentage to the spinner entry of its ten-percent step
        int selectedIndex = isInRange(savedTransparency, 0, 9) ? 0 :
                isInRange(savedTransparency, 10, 19) ? 1 :
                        isInRange(savedTransparency, 20, 29) ? 2 :
                                isInRange(savedTransparency, 30, 39) ? 3 :
                                        isInRange(savedTransparency, 40, 49) ? 4 :
                                                isInRange(savedTransparency, 50, 59) ? 5 :
                                                        isInRange(savedTransparency, 60, 69) ? 6 :
                                                                isInRange(savedTransparency, 70, 79) ? 7 :
                                                                        isInRange(savedTransparency, 80, 89) ? 8 :
                                                                                isInRange(savedTransparency, 90, 99) ? 9 : 10;
        // Worked example: a stored 35 fails the first three ranges and matches 30–39, giving index
        // 3, the "30%" label. A stored 100, or any value outside 0–99, falls through to index 10,
        // the "100%" label.
        widgetTransparencySpinner.setSelection(selectedIndex);
        widgetTransparencySpinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this, 0));
        fontSizeSpinner = findViewById(R.id.fontSizeSpinner);
        ArrayList fontSizeList = new ArrayList<>(Arrays.asList(fontSizeLabels));
        ArrayAdapter fontSizeAdapter = new ArrayAdapter(new ContextThemeWrapper(this, ThemeHelper.getAppTheme(this)), R.layout.support_simple_spinner_dropdown_item, fontSizeList);
        fontSizeSpinner.setAdapter(fontSizeAdapter);
        // The stored value is one of the upper-case names SMALL, MEDIUM or LARGE; a missing key
        // counts as MEDIUM.
        String currentFontSize = SharedPreferencesProvider.getSharedPreferences(getApplicationContext()).getString(getResources().getString(R.string.keyFontSize), "MEDIUM");
        // Any other stored string keeps DEFAULT_INDEX, so the spinner shows the medium label
        // rather than failing.
        int fontSizeIndex = DEFAULT_INDEX;
        if (currentFontSize.equals("SMALL")) {
            fontSizeIndex = 0;
        } else if (currentFontSize.equals("MEDIUM")) {
            fontSizeIndex = 1;
        } else if (currentFontSize.equals("LARGE")) {
            fontSizeIndex = 2;
        }
        fontSizeSpinner.setSelection(fontSizeIndex);
        fontSizeSpinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this, 1));
        cardSwitch = findViewById(R.id.cardSwitch);
        cardSwitch.setOnCheckedChangeListener(this);
        switches.add(cardSwitch);
        dueRedSwitch = findViewById(R.id.dueRedSwitch);
        dueRedSwitch.setOnCheckedChangeListener(this);
        switches.add(dueRedSwitch);
        // These PreferencesSwitch views get no listener here and are only collected into the
        // switches list.
        PreferencesSwitch titleVisibleSwitch = findViewById(R.id.titleVisibleSwitch);
        switches.add(titleVisibleSwitch);
        PreferencesSwitch timeFormatSwitch = findViewById(R.id.timeFormatSwitch);
        switches.add(timeFormatSwitch);
        PreferencesSwitch showTextInTags = findViewById(R.id.showTextInTagsSwitch);
        switches.add(showTextInTags);
        PreferencesSwitch weekStartSwitch = findViewById(R.id.weekStartSwitch);
        switches.add(weekStartSwitch);
        dailyOverviewSwitch = findViewById(R.id.dailyOverviewSwitch);
        // The daily overview switch gets an extra hook that runs when its checked state changes,
        // on top of whatever PreferencesSwitch already does.
        dailyOverviewSwitch.setCheckedChangeHook(new SettingsActivityCallbacks(this, 2));
        switches.add(dailyOverviewSwitch);
        // Defaults when a key has never been written: vibration, header and due-red are on; widget
        // short, dark mode, delete finished and card are off.
        boolean vibrationStatus = sharedPreferences.getBoolean(VIBRATE_ID, true);
        boolean widgetShortStatus = sharedPreferences.getBoolean(WIDGET_SHORT_ID, false);
        boolean darkModeStatus = sharedPreferences.getBoolean(getResources().getString(R.string.settings_key_dark_mode), false);
        boolean headerStatus = sharedPreferences.getBoolean(HEADER_ID, true);
        boolean deleteStatus = sharedPreferences.getBoolean(DELETE_FINISHED_ID, false);
        boolean cardStatus = sharedPreferences.getBoolean(CARD_ID, false);
        boolean dueRedStatus = sharedPreferences.getBoolean(DUE_RED_ID, true);
        // Each call that changes a switch state fires onCheckedChanged. Because created is still
        // false, a stored dark mode value is saved again but does not trigger recreate.
        vibrationSwitch.setChecked(vibrationStatus);
        widgetShortSwitch.setChecked(widgetShortStatus);
        darkModeSwitch.setChecked(darkModeStatus);
        headerSwitch.setChecked(headerStatus);
        deleteFinishedSwitch.setChecked(deleteStatus);
        cardSwitch.setChecked(cardStatus);
        dueRedSwitch.setChecked(dueRedStatus);
        blackThemeButton = findViewById(R.id.blackThemeTextView);
        setupThemeButton(blackThemeButton);
        redThemeButton = findViewById(R.id.redThemeTextView);
        setupThemeButton(redThemeButton);
        blueThemeButton = findViewById(R.id.blueThemeTextView);
        setupThemeButton(blueThemeButton);
        greenThemeButton = findViewById(R.id.greenThemeTextView);
        setupThemeButton(greenThemeButton);
        grayThemeButton = findViewById(R.id.grayThemeTextView);
        setupThemeButton(grayThemeButton);
        pinkThemeButton = findViewById(R.id.pinkThemeTextView);
        setupThemeButton(pinkThemeButton);
        orangeThemeButton = findViewById(R.id.orangeThemeTextView);
        setupThemeButton(orangeThemeButton);
        cyanThemeButton = findViewById(R.id.cyanThemeTextView);
        setupThemeButton(cyanThemeButton);
        goldThemeButton = findViewById(R.id.goldThemeTextView);
        setupThemeButton(goldThemeButton);
        green2ThemeButton = findViewById(R.id.green2ThemeTextView);
        setupThemeButton(green2ThemeButton);
        red2ThemeButton = findViewById(R.id.red2ThemeTextView);
        setupThemeButton(red2ThemeButton);
        green3ThemeButton = findViewById(R.id.green3ThemeTextView);
        setupThemeButton(green3ThemeButton);
        blue2ThemeButton = findViewById(R.id.blue2ThemeTextView);
        setupThemeButton(blue2ThemeButton);
        yellowThemeButton = findViewById(R.id.yellowThemeTextView);
        setupThemeButton(yellowThemeButton);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationSoundTextView = findViewById(R.id.notificationSoundTextView);
        notificationSoundTextView.setOnClickListener(new SettingsClickListener(this, 1));
        // themeButtons must be filled before updateThemeSelection runs, since that method iterates
        // this list; the order matches the setupThemeButton calls above.
        themeButtons = Lists.newArrayList(new CircleButton[]{
                blackThemeButton,
                redThemeButton,
                blueThemeButton,
                greenThemeButton,
                grayThemeButton,
                pinkThemeButton,
                orangeThemeButton,
                cyanThemeButton,
                goldThemeButton,
                green2ThemeButton,
                red2ThemeButton,
                green3ThemeButton,
                blue2ThemeButton,
                yellowThemeButton
        });
        // Marks the button whose tag equals the saved theme key so the screen opens with the
        // current theme highlighted.
        updateThemeSelection();
        // Runs the tag callback once for every tag loaded from the database in the same pass that
        // loaded them; onPause runs the callback again with a different mode.
        Stream.of(preferenceItems)
                .forEach(new SettingsActivityCallbacks(this, 3)::applyTagTitle);
        // Set last so only user changes after setup can restart the activity through the dark mode
        // switch.
        created = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Returns to the parent activity declared for this screen and swaps the default
            // transition for a fade in both directions.
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } else if (menuItem.getItemId() == R.id.infoTextView) {
            DialogContent dialogContent = DialogContent.builder()
                    .activity(this)
                    .iconId(R.drawable.info)
                    .customViewId(R.layout.info_dialog)
                    .positiveId(R.string.ok)
                    .onPositive(AlertDialog::dismiss)
                    .build();
            DialogFactory multiPurposeHelper = new DialogFactory(dialogContent);
            TextView textView = multiPurposeHelper.getCustomView().findViewById(R.id.appVersion);
            // The fixed number is passed as the format argument of the appVersion string resource
            // and shown in the info dialog.
            textView.setText(getResources().getString(R.string.appVersion, 152));
            multiPurposeHelper.getDialog().show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        // Runs the tag callback over the same tag list loaded in onCreate, so tags added elsewhere
        // after creation are not included here.
        Stream.of(preferenceItems)
                .forEach(new SettingsActivityCallbacks(this, 1)::applyTagTitle);

        // Broadcasts a widget update carrying the ids of every placed WidgetProvider instance so
        // each widget redraws with the settings just changed; with no widgets placed, the id array
        // is empty.
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(intent);
        // This toast appears on every pause, including when the user changed nothing.
        Toast.makeText(this, getResources().getString(R.string.settingsSaved), Toast.LENGTH_SHORT).show();
        String currentTheme = ThemeHelper.getThemeKey(getApplicationContext());
        // lastTheme comes from onResume, so an event is sent only when the theme key changed
        // during this visit to the screen.
        if (!currentTheme.equals(lastTheme)) {
            // Logging is serialized on the AnalyticsHelper class lock, and any exception is
            // swallowed so a failed analytics call cannot break leaving the screen.
            synchronized (AnalyticsHelper.class) {
                try {
                    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    bundle.putString("CUSTOM_THEME_CHANGED", currentTheme);
                    analytics.logEvent("CUSTOM_THEME_CHANGED", bundle);
                } catch (Exception e) {
                    // analytics failures are ignored
                }
            }
        }
        // super.onPause runs after the broadcast and logging, so all of that work happens while
        // the activity is still considered resumed.
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Snapshot taken on every resume and compared in onPause against the key current at that
        // point.
        lastTheme = ThemeHelper.getThemeKey(getApplicationContext());
        String notificationSoundName;
        // Below Android O, the label shows a name stored in preferences, falling back to the
        // default label. From O on, it shows the title of the channel's ringtone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationSoundName = SharedPreferencesProvider.getSharedPreferences(this)
                    .getString(getString(R.string.customNotificationSoundName), getString(R.string.defaults));
        } else {
            // Any failure while resolving the channel, its sound URI or the ringtone title leaves
            // the generic change label instead of crashing.
            try {
                Uri notificationSound = NotificationHelper.getChannel(notificationManager).getSound();
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                notificationSoundName = ringtone.getTitle(getApplicationContext());
            } catch (Exception e) {
                notificationSoundName = getString(R.string.change);
            }
        }
        notificationSoundTextView.setText(notificationSoundName);
        // The permission is re-checked on every resume, so a grant or denial made in the system
        // dialog or in system settings shows up when the user returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationPermissionIcon.setImageResource(permissionGranted ? R.drawable.granted : R.drawable.denied);
            }
        }
        // When the screen is opened with this extra, the work is deferred to a global layout
        // listener so it runs once the scroll view and its children have been measured.
        boolean showTagSettings = getIntent().getBooleanExtra("showTagSettings", false);
        if (showTagSettings) {
            tagSettingsListener = new SettingsLayoutListener(this);
            ViewTreeObserver viewTreeObserver = mainScrollView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(tagSettingsListener);
        }
        super.onResume();
    }

    /**
     * apply commits asynchronously, so a value written here is visible to later reads in this
     * process at once, while the disk write may finish later.
     */
    public final void savePreference(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Every theme button shares the same kind of callback bound to this activity; the button's tag
     * identifies which theme it represents.
     */
    public final void setupThemeButton(CircleButton button) {
        button.setCustomOnClickListener(new SettingsActivityCallbacks(this, 4));
    }

    /**
     * The positive button hands off to the activity callbacks, which have access to billingHelper;
     * the negative button only closes the dialog.
     */
    public final void showProDialog() {
        DialogContent dialogContent = DialogContent.builder()
                .activity(this)
                .iconId(R.drawable.crown)
                .titleId(R.string.proVersion)
                .descriptionId(R.string.unlock_premium)
                .positiveId(R.string.buy_pro)
                .onPositive(new SettingsActivityCallbacks(this, 0))
                .negativeId(R.string.cancel)
                .onNegative(AlertDialog::dismiss)
                .build();
        DialogFactory multiPurposeHelper = new DialogFactory(dialogContent);
        multiPurposeHelper.getDialog().show();
    }

    public final void showSnackbar(String message) {
        // The snackbar is anchored to the black theme button, so it attaches to that view's
        // hierarchy. Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(blackThemeButton, message, 0);
        snackbar.setAction("Action", null);
        snackbar.show();
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL. The text is restyled after show on the
        // snackbar's own text view.
        textView.setGravity(1);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Precondition: themeButtons is populated and each button's tag is a String theme key. Exactly
     * the button whose tag equals the saved key is shown as selected, and all others are cleared.
     */
    public final void updateThemeSelection() {
        String currentTheme = ThemeHelper.getThemeKey(getApplicationContext());
        for (Object themeButton : themeButtons) {
            CircleButton button = (CircleButton) themeButton;
            String callback = ((String) button.getTag());
            // With the saved key "red", for example, only a button tagged "red" gets true and
            // every other button gets false.
            button.setButtonSelection(callback.equals(currentTheme));
        }
    }

    @Override
    public final void onBackPressed() {
        // super finishes this activity first; MainActivity is then started explicitly with the
        // fade transition from BaseActivity, instead of relying on the back stack.
        super.onBackPressed();
        Intent settingsIntent = new Intent(this, MainActivity.class);
        startActivityWithFade(settingsIntent);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the info item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.settings_action_bar, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // No extra cleanup is done here; the billing helper and listeners are left to the
        // activity's normal teardown.
        super.onDestroy();
    }
}
