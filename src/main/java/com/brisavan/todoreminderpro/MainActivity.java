package com.brisavan.todoreminderpro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brisavan.todoreminderpro.helper.AdHelper;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.helper.BillingHelper;
import com.brisavan.todoreminderpro.helper.ConfigHelper;
import com.brisavan.todoreminderpro.helper.DialogFactory;
import com.brisavan.todoreminderpro.helper.NotificationHelper;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.model.DialogContent;
import com.brisavan.todoreminderpro.model.Tag;

import ui.tasklist.TaskAdapter;
import filters.TaskFilter;
import presenter.PresenterBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The main activity of PRO ToDo-Reminder.
 * Displays scheduled and finished tasks, allows creating new tasks,
 * and hosts the navigation drawer.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /** The index of the scheduled tab. */
    public static final int DEFAULT_TAB_INDEX = 0;

    /** The index of the currently selected tab (0 = scheduled, 1 = finished). */
    public int currentTab = DEFAULT_TAB_INDEX;

    /** Set to {@code true} when the user has selected the finished-tasks tab. */
    public boolean showingFinished = false;

    /** Set to {@code true} when the user has selected the scheduled-tasks tab. */
    public boolean showingScheduled = true;

    /** Shared preferences for app-wide user settings (sorting, ratings, tips, etc.). */
    public SharedPreferences prefs;

    /** The adapter that renders the list of scheduled (open) tasks. */
    public TaskAdapter scheduledAdapter;
    /** The adapter that renders the list of finished tasks. */
    public TaskAdapter finishedAdapter;

    /** On-device task storage. */
    public TaskDatabase taskStore;

    /** The current list of scheduled (open) tasks. */
    public ArrayList scheduledTasks;
    /** The current list of finished tasks. */
    public ArrayList finishedTasks;

    /** List passed to the repository whenever the task lists are loaded. */
    public final ArrayList tagFilter = new ArrayList<>();

    /** The task that was deleted last and can be restored from the Snackbar. */
    public RowItem taskToDelete;

    /** The id of the most recently deleted task, or -1. */
    public int deletedTaskId = -1;

    /** The Snackbar that offers Undo for deletedTaskId. */
    public Snackbar undoSnackbar;

    /** The toolbar displayed at the top of the app. */
    public Toolbar toolbar;

    // --- Section: Navigation drawer ---
    /** The navigation drawer layout (slide-out menu on the left). */
    public DrawerLayout drawerLayout;
    /** Toggle for the hamburger icon in the toolbar that opens/closes the drawer. */
    public ActionBarDrawerToggle drawerToggle;
    /** The NavigationView inside the drawer. */
    public NavigationView navigationView;

    // --- Section: Empty-state texts ---
    /** Text shown when there are no scheduled tasks. */
    public TextView noScheduledTasksTextView;
    /** Text shown when there are no finished tasks. */
    public TextView noFinishedTasksTextView;

    /** Button that selects the scheduled-tasks tab. */
    public Button scheduledTabButton;
    /** Button that selects the finished-tasks tab. */
    public Button finishedTabButton;

    /** Layout showing the theme tip. */
    public RelativeLayout themeTipLayout;

    // --- Section: Content layout ---
    /** RecyclerView that displays scheduled tasks. */
    public RecyclerView scheduledTasksList;
    /** RecyclerView that displays finished tasks. */
    public RecyclerView finishedTasksList;


    /** Captured screen metrics used to animate tab-slide-in/slide-out transitions. */
    public ScreenOptions screenSize;

    // --- Section: Slide animations ---
    /** Slide-in animation for the finished task list. */
    public ObjectAnimator finishedSlideIn;
    /** Slide-out animation for the scheduled task list when sliding to finished. */
    public ObjectAnimator scheduledSlideOut;
    /** Slide-out animation for the finished task list when sliding to scheduled. */
    public ObjectAnimator finishedSlideOut;
    /** Slide-in animation for the scheduled task list when sliding from finished. */
    public ObjectAnimator scheduledSlideIn;
    /** Slide-in animation for the "no finished tasks" empty-state text view. */
    public ObjectAnimator noFinishedSlideIn;
    /** Slide-out animation for the "no scheduled tasks" empty-state text view. */
    public ObjectAnimator noScheduledSlideOut;
    /** Slide-out animation for the "no finished tasks" empty-state text view. */
    public ObjectAnimator noFinishedSlideOut;
    /** Slide-in animation for the "no scheduled tasks" empty-state text view. */
    public ObjectAnimator noScheduledSlideIn;

    /** A toast message. */
    public Toast toast;

    // --- Section: Search ---
    /** The search item in the action bar. */
    public MenuItem searchItem;
    /** The search view in the action bar. */
    public SearchView searchView;

    // --- Section: Tag row ---
    /** The layout holding the tag views. */
    public LinearLayout tagLayout;
    /** The outer container for the tag row; shown only when there are tags to display. */
    public LinearLayout tagContainer;

    /** System notification manager, used to set up notification channels. */
    public NotificationManager notificationManager;
    /** Android's alarm service. */
    public AlarmManager alarmManager;

    /** Menu item that shows the number of tasks in the current tab. */
    public MenuItem taskCountItem;
    /** Menu item that deletes all finished tasks after confirmation. */
    public MenuItem deleteFinishedItem;
    /** Menu item that opens the sort dialog. */
    public MenuItem sortItem;

    /** Loads and holds the ads shown by the app. */
    public AdHelper adManager;
    /** Checks whether the user has the premium version. */
    public PremiumHelper premiumChecker;
    /** Settings that decide which ads are shown. */
    public RemoteConfig adConfig;


    public BillingHelper billingHelper;

    /** Loads the scheduled and finished task lists. */
    public PresenterBase taskRepository;

    // --- Section: Ads ---
    /** Add button shown instead of {@link #fab} while the banner ad is visible. */
    public FloatingActionButton adFab;

    // --- Section: Review ---
    /** Helper for the Google Play In-App Review flow. */
    public ReviewManager reviewManager;
    /** Floating Action Button the user clicks to create a new task. */
    public FloatingActionButton fab;
    /** AdMob banner ad view at the bottom of the main screen. */
    public AdView bannerAd;
    /** Broadcast receiver that listens for RecyclerView update requests. */
    public MainActivityUpdateReceiver taskUpdateReceiver;
    public RowItem deletedHeader;
    public int deletedHeaderPosition = -1;

    /** Helper bound to the drawer layout whose task result is handled on start and resume. */
    public PresenterBase updateHelper;

    public int deletedPosition;

    // ─── Search handling ─────────────────────────────────────────────────────────

    /**
     * Applies the search query text to the currently visible task list.
     *
     * @param query the search text
     */
    public static void applySearchFilter(MainActivity activity, String query) {
        Filter filter;
        // Tab 0 filters the scheduled adapter and any other value filters the finished adapter. A
        // new filter is built for every query. Finishing or removing a row during a search changes
        // only the rows shown, so an empty query then reloads the list from the store.
        if (activity.currentTab == 0) {
            TaskAdapter adapter = activity.scheduledAdapter;
            filter = new TaskFilter(adapter);
        } else {
            TaskAdapter adapter = activity.finishedAdapter;
            filter = new TaskFilter(adapter);
        }
        filter.filter(query, count -> {
            if (query.isEmpty()) {
                activity.refreshTaskLists();
            }
        });
    }

    // ─── Navigation drawer ──────────────────────────────────────────────────────

    /**
     * Called when the user presses the system back button. If the navigation drawer
     * is open, closes it instead of navigating away from the activity.
     */
    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (isDrawerOpen) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Handles taps on the two tab buttons and on the add buttons.
     * Switches to the corresponding tab or opens the edit activity.
     *
     * @param view the view that was clicked
     */
    @Override
    public void onClick(View view) {
        if (view == scheduledTabButton) {
            collapseSearch();
            // Switching to the scheduled tab finalizes any task still waiting for undo.
            cancelPendingNotification();
            scheduledTabButton.setTextColor(Color.WHITE);
            TextView tabButton = scheduledTabButton;
            tabButton.setPaintFlags(tabButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The inactive tab gets a light grey and loses its underline (flags 0), mirroring the
            // active tab's white, underlined text.
            finishedTabButton.setTextColor(Color.parseColor("#d8d8d8"));
            finishedTabButton.setPaintFlags(0);
            ValueAnimator currentAnimation = scheduledSlideIn;
            boolean isAnimating = currentAnimation.isStarted();
            // The switch runs only when the slide-in is not already running and the tab really
            // changes. A double tap or a tap mid-animation therefore cannot restart the slides or
            // reload twice.
            if (!isAnimating && currentTab != DEFAULT_TAB_INDEX) {
                // currentTab must be set before refreshTaskLists, which reloads only the list of
                // the current tab.
                currentTab = DEFAULT_TAB_INDEX;
                refreshTaskLists();
                scheduledSlideIn.start();
                noScheduledSlideIn.start();
                finishedSlideOut.start();
                noFinishedSlideOut.start();
            }
            // These flags and the menu rebuild run even when no switch happened.
            // onCreateOptionsMenu reads the flags to show the delete button only on the finished
            // tab and the sort button only on the scheduled tab.
            showingFinished = false;
            showingScheduled = true;
            invalidateOptionsMenu();
        } else if (view == finishedTabButton) {
            collapseSearch();
            // Switching to the finished tab finalizes any task still waiting for undo too.
            cancelPendingNotification();
            finishedTabButton.setTextColor(Color.WHITE);
            TextView tabButton = finishedTabButton;
            tabButton.setPaintFlags(tabButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            scheduledTabButton.setTextColor(Color.parseColor("#d8d8d8"));
            scheduledTabButton.setPaintFlags(0);
            ValueAnimator currentAnimation = scheduledSlideOut;
            boolean isAnimating = currentAnimation.isStarted();
            // Tab index 1 is the finished tab. The guard checks the scheduled slide-out, which
            // runs together with the three other slides.
            if (!isAnimating && currentTab != 1) {
                currentTab = 1;
                refreshTaskLists();
                scheduledSlideOut.start();
                noScheduledSlideOut.start();
                finishedSlideIn.start();
                noFinishedSlideIn.start();
            }
            showingFinished = true;
            showingScheduled = false;
            invalidateOptionsMenu();
        } else if (view == fab || view == adFab) {
            Intent i = new Intent(getApplicationContext(), EditActivity.class);
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Called when the activity is first created. Sets up all views, adapters,
     * ads, notifications and review/rating flows.
     * If the user has not seen the onboarding intro, starts IntroActivity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First launch — show the onboarding wizard.
        this.prefs = getApplicationContext().getSharedPreferences("myAppPrefs", 0);
        boolean hasSeenIntro = this.prefs.getBoolean("hasSeenIntro", false);
        // The intro is started, but this activity still sets itself up below and remains
        // underneath it.
        if (!hasSeenIntro) {
            Context context = getApplicationContext();
            Intent introIntent = new Intent(context, IntroActivity.class);
            this.startActivityWithFade(introIntent);
        }


        setContentView(R.layout.activity_main);

        premiumChecker = PremiumHelper.getInstance();
        // AdHelper is a single shared instance created on first use. Its loading state therefore
        // carries over to later instances of this activity.
        adManager = AdHelper.getInstance();

        adConfig = ConfigHelper.getInstance(this).getRemoteConfig();

        // Ads are requested only for users without the paid version, and only when the remote
        // setting enables each kind.
        if (!premiumChecker.isPremium(this.getApplicationContext())) {
            if (adConfig.showEditInterstitial) {
                Context adContext = this.getApplicationContext();
                try {
                    // Load an interstitial ad for the editor.
                    adManager.createAndLoadInterstitialAd(adContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        currentTab = DEFAULT_TAB_INDEX;

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        fab = (FloatingActionButton) this.findViewById(R.id.fab);
        adFab = (FloatingActionButton) this.findViewById(R.id.adFab);
        themeTipLayout = findViewById(R.id.themeTipContentLayout);
        themeTipLayout.setOnClickListener(new MainActivityClickListener(this, 0));
        TextView closeThemeTipTextView = findViewById(R.id.closeThemeTipTextView);
        closeThemeTipTextView.setOnClickListener(new MainActivityClickListener(this, 1));
        fab.setOnClickListener(this);
        adFab.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.setDrawerListener(drawerToggle);

        // Sync the toggle icon and its description with the current drawer state.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
        screenSize = new ScreenOptions((WindowManager) getSystemService(Context.WINDOW_SERVICE));

        scheduledTasksList = findViewById(R.id.scheduledTasksListView);
        finishedTasksList = findViewById(R.id.finishedTasksListView);

        // The finished list starts one screen width to the right, off screen. The slide animations
        // move it between that spot and 0.
        finishedTasksList.setX((float)screenSize.getScreenWidth());

        noScheduledTasksTextView = findViewById(R.id.noScheduledTasksTextView);
        noFinishedTasksTextView = findViewById(R.id.noFinishedTasksTextView);
        noFinishedTasksTextView.setX((float)screenSize.getScreenWidth());

        // Each slide animation lasts 300 ms.
        finishedSlideIn = ObjectAnimator.ofFloat(finishedTasksList, "x", (float)screenSize.getScreenWidth(), (float)0.0);
        finishedSlideIn.setDuration(300L);
        scheduledSlideOut = ObjectAnimator.ofFloat(scheduledTasksList, "x", (float)0.0, (float)(screenSize.getScreenWidth() * -1));
        scheduledSlideOut.setDuration(300L);
        finishedSlideOut = ObjectAnimator.ofFloat(finishedTasksList, "x", (float)0.0, (float)screenSize.getScreenWidth());
        finishedSlideOut.setDuration(300L);
        scheduledSlideIn = ObjectAnimator.ofFloat(scheduledTasksList, "x", (float)(screenSize.getScreenWidth() * -1), (float)0.0);
        scheduledSlideIn.setDuration(300L);

        noFinishedSlideIn = ObjectAnimator.ofFloat(noFinishedTasksTextView, "x", (float)screenSize.getScreenWidth(), (float)0.0);
        noFinishedSlideIn.setDuration(300L);
        noScheduledSlideOut = ObjectAnimator.ofFloat(noScheduledTasksTextView, "x", (float)0.0, (float)(screenSize.getScreenWidth() * -1));
        noScheduledSlideOut.setDuration(300L);
        noFinishedSlideOut = ObjectAnimator.ofFloat(noFinishedTasksTextView, "x", (float)0.0, (float)screenSize.getScreenWidth());
        noFinishedSlideOut.setDuration(300L);
        noScheduledSlideIn = ObjectAnimator.ofFloat(noScheduledTasksTextView, "x", (float)(screenSize.getScreenWidth() * -1), (float)0.0);
        noScheduledSlideIn.setDuration(300L);

        scheduledTabButton = findViewById(R.id.scheduledTabButton);
        scheduledTabButton.setOnClickListener(this);
        finishedTabButton = findViewById(R.id.finishedTabButton);
        finishedTabButton.setOnClickListener(this);
        scheduledTabButton.setPaintFlags(scheduledTabButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        finishedTabButton.setPaintFlags(0);


        AdView bannerAd = (AdView) findViewById(R.id.adView);
        this.bannerAd = bannerAd;


        SpannableString textToChange = new SpannableString("");
        getSupportActionBar().setTitle(textToChange);


        Context applicationContext = this.getApplicationContext();
        Context reviewContext = applicationContext.getApplicationContext();
        // Falls back to the application context itself if its own getApplicationContext() returns
        // null.
        if (reviewContext == null) {
            reviewContext = applicationContext;
        }

        reviewManager = ReviewManagerFactory.create(reviewContext);

        taskStore = TaskDatabase.getInstance(this);
        tagLayout = findViewById(R.id.tagLayout);
        tagContainer = findViewById(R.id.tagContainer);

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O). Each one is created only when it is
        // missing, so repeated launches keep existing channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationHelper.getChannel(notificationManager) == null) {
                NotificationHelper.createNotificationChannel(getApplicationContext(), notificationManager);
            }
            if (NotificationHelper.getDailyChannel(notificationManager) == null) {
                NotificationHelper.createDailyChannel(getApplicationContext(), notificationManager);
            }
        }

        // Both lists are loaded once here, each with the same tagFilter instance that later
        // reloads reuse.
        taskRepository = new PresenterBase(taskStore, prefs, this);
        scheduledTasks = taskRepository.loadTasks(tagFilter, true);

        scheduledAdapter = new TaskAdapter(scheduledTasks, this, true, this.prefs, new MainActions(this, 12), new MainActions(this, 13));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView taskListView = findViewById(R.id.scheduledTasksListView);
        taskListView.setAdapter(scheduledAdapter);
        new ItemTouchHelper(new DeleteSwipeCallback(getApplicationContext(), new MainActions(this, 14)))
                .attachToRecyclerView(taskListView);
        taskListView.setLayoutManager(layoutManager);

        // This is overwritten moments later by updateEmptyViews, which sets both empty-state
        // views.
        noScheduledTasksTextView.setVisibility(!scheduledTasks.isEmpty() ? View.GONE : View.VISIBLE);

        finishedTasks = taskRepository.loadTasks(tagFilter, false);
        this.finishedAdapter = new TaskAdapter(finishedTasks, this, false, this.prefs, new MainActions(this, 5), new MainActions(this, 6));
        LinearLayoutManager finishedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView finishedListView = findViewById(R.id.finishedTasksListView);

        finishedListView.setAdapter(this.finishedAdapter);
        new ItemTouchHelper(new DeleteSwipeCallback(this.getApplicationContext(), new MainActions(this, 7)))
                .attachToRecyclerView(finishedListView);
        finishedListView.setLayoutManager(finishedLayoutManager);

        this.updateEmptyViews();
        SharedPreferences sharedPreferences = this.prefs;
        long installationDate = sharedPreferences.getLong("installationDate", 0L);


        // 0 means the date has never been stored. commit() writes synchronously, so the rating
        // check below already sees the new value in this same onCreate.
        if (installationDate == 0L) {
            Calendar calendar = Calendar.getInstance();
            SharedPreferences sharedPreferences2 = this.prefs;
            SharedPreferences.Editor edit = sharedPreferences2.edit();
            edit.putLong("installationDate", calendar.getTimeInMillis());
            edit.commit();
        }

        // Seeds the in-app review clock on first launch, so the 7-day wait below counts from the
        // first run rather than from the epoch.
        if (this.prefs.getLong("lastSeenInAppRatingTimestamp", 0L) == 0L) {
            Calendar calendar = Calendar.getInstance();
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putLong("lastSeenInAppRatingTimestamp", calendar.getTimeInMillis());
            edit.apply();
        }

        // Show the rating dialog once, 12+ hours after first install.
        boolean hasSeenRating = this.prefs.getBoolean("hasSeenRating", false);
        if (!hasSeenRating) {
            // 43200000 ms is 12 hours. On the very first launch installationDate was just
            // committed, so elapsed time is about 0 and no dialog shows. The "> 0" check guards
            // against an unset date.
            if (Calendar.getInstance().getTimeInMillis() - this.prefs.getLong("installationDate", 0L) >= 43200000L && this.prefs.getLong("installationDate", 0L) > 0L) {
                DialogContent content = DialogContent.builder()
                        .activity(this)
                        .iconId(R.drawable.info)
                        .titleId(R.string.rating)
                        .descriptionId(R.string.ratingMessage)
                        .positiveId(R.string.dialogYes)
                        .onPositive(new MainActions(this, 8))
                        .negativeId(R.string.dialogNo)
                        .onNegative(AlertDialog::dismiss)
                        .build();

                new DialogFactory(content).getDialog().show();
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putBoolean("hasSeenRating", true);
                edit.apply();
            }
        }

        // Any failure in the review flow is only logged, so onCreate continues.
        try {
            // In-app review: first after 7 days, then every 24.5 days, at most 3 times.
            Calendar currentTimeCalendar = Calendar.getInstance();
            long lastSeenInAppRatingCount = this.prefs.getLong("lastSeenInAppRatingCount", 0L);
            long interval;
            if (lastSeenInAppRatingCount == 0L) {
                // The first review request waits 7 days (604800000 ms) after the timestamp seeded
                // on first launch. Later requests wait 24.5 days (2116800000 ms = 24.5 ×
                // 86400000).
                interval = 604800000L;
            } else {
                interval = 2116800000L;
            }
            // Three conditions must hold: the wait has passed, the timestamp was seeded (0 means
            // unset), and fewer than 3 requests were made. Together they cap review requests at
            // three per install.
            if (
                currentTimeCalendar.getTimeInMillis() - this.prefs.getLong("lastSeenInAppRatingTimestamp", 0L) >= interval
                        && this.prefs.getLong("lastSeenInAppRatingTimestamp", 0L) > 0L
                        && this.prefs.getLong("lastSeenInAppRatingCount", 0L) < 3L
            ) {
                // The timestamp and count are updated right after the request is issued, whatever
                // its outcome, so a failed request still uses up one of the three.
                reviewManager.requestReviewFlow().addOnCompleteListener(new MainActions(this, 9));
                Calendar calendar = Calendar.getInstance();
                SharedPreferences.Editor timestampEdit = this.prefs.edit();
                timestampEdit.putLong("lastSeenInAppRatingTimestamp", calendar.getTimeInMillis());
                timestampEdit.apply();
                long requestCount = this.prefs.getLong("lastSeenInAppRatingCount", 0L);
                SharedPreferences.Editor countEdit = this.prefs.edit();
                countEdit.putLong("lastSeenInAppRatingCount", requestCount + 1L);
                countEdit.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context3 = this.getApplicationContext();
        boolean isAppPaid = premiumChecker.isPremium(context3);
        if (!isAppPaid) {
            if (adConfig.startAppAd) {
                adManager.loadRewardedAd(this.getApplicationContext());
            }

            if (adConfig.showThemeRewardAd) {
                adManager.loadRewardedAd(this.getApplicationContext());
            }
        }

        billingHelper = new BillingHelper(this);
        billingHelper.setOnProductPurchased(new MainActions(this, 10));
        billingHelper.setOnPurchaseError(new MainActivityPurchaseRunnable(this, 0));
        billingHelper.setOnPurchaseRestored(new MainActions(this, 11));

        // Topic subscription failures are logged and do not stop startup.
        try {
            // Subscribe to FCM topics by user type, and by user type plus language.
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            // Paid users join "proUser", all others "freeUser".
            String profileTopic = isAppPaid ? "proUser" : "freeUser";
            messaging.subscribeToTopic(profileTopic);
            // The language code is upper-cased and appended, e.g. a free user with German locale
            // joins "freeUserDE" in addition to "freeUser".
            String language = Locale.getDefault().getLanguage().toUpperCase();
            FirebaseMessaging localeMessaging = FirebaseMessaging.getInstance();
            String localeProfileTopic = isAppPaid ? "proUser" + language : "freeUser" + language;
            localeMessaging.subscribeToTopic(localeProfileTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasSeenThemeTip = this.prefs.getBoolean("hasSeenThemeTip", false);
        // The tip is shown only under the "red" theme. For any other theme it is marked as seen
        // immediately, so the theme check does not repeat on later launches.
        if (!hasSeenThemeTip) {
            String themeKey = ThemeHelper.getThemeKey(this.getApplicationContext());
            boolean isRedTheme = themeKey.equals("red");
            if (isRedTheme) {
                themeTipLayout.setVisibility(View.VISIBLE);
            } else {
                SharedPreferences.Editor edit = this.prefs.edit();
                edit.putBoolean("hasSeenThemeTip", true);
                edit.apply();
            }
        }

        // Report the premium status as an analytics user property.
        Context appContext = this.getApplicationContext();
        synchronized (AnalyticsHelper.class) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
                // The value is reported as the string "true" or "false".
                String premiumValue = "" + isAppPaid;
                firebaseAnalytics.setUserProperty("CUSTOM_IS_PREMIUM_USER", premiumValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateHelper = new PresenterBase(this, this.findViewById(R.id.drawer_layout));
        AlarmHelper.scheduleDailyAlarm(this.getApplicationContext(), alarmManager);
        // Failures here are only logged, so the receiver below is still registered.
        try {
            Task<AppUpdateInfo> helperTask = updateHelper.client.getAppUpdateInfo();
            // Run the callback on the main thread once the task succeeds.
            helperTask.addOnSuccessListener(updateHelper::startUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered here and unregistered in onDestroy. The two calls must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        taskUpdateReceiver = new MainActivityUpdateReceiver(this);
        IntentFilter intentFilter = new IntentFilter("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW");
        this.registerReceiver(taskUpdateReceiver, intentFilter);
    }

    /**
     * Called when the user selects an option from the action bar menu.
     * Opens the sort dialog or the delete-all-finished dialog.
     *
     * @param item the selected menu item
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.deleteFinishedTasksButton) {
            // Confirm before deleting all finished tasks.
            DialogContent content = DialogContent.builder()
                    .activity(this)
                    .iconId(R.drawable.delete_text_color)
                    .descriptionId(R.string.delete_all_finished_tasks_description)
                    .positiveId(R.string.dialogYes)
                    .onPositive(new MainActions(this, 0))
                    .negativeId(R.string.dialogNo)
                    .onNegative(AlertDialog::dismiss)
                    .build();

            new DialogFactory(content).getDialog().show();
            SharedPreferences.Editor edit = this.prefs.edit();
            // Opening this dialog also marks the launch-time rating dialog as seen, so it will not
            // be shown afterwards.
            edit.putBoolean("hasSeenRating", true);
            edit.apply();
        } else if (itemId == R.id.sortButton) {
            // Sort dialog.
            DialogContent content = DialogContent.builder()
                    .activity(this)
                    .iconId(R.drawable.sort)
                    .customViewId(R.layout.sort_dialog)
                    .positiveId(R.string.ok)
                    .cancelable(false)
                    .onPositive(new MainActions(this, 1))
                    .build();

            DialogFactory sortDialog = new DialogFactory(content);
            View sortView = sortDialog.getCustomView();
            RadioGroup sortGroup = sortView.findViewById(R.id.sortGroup);

            String sortPref = this.prefs.getString("sort", "due_date_asc");
            // 65535 means "no match". Unknown values land in the default branch below, as does
            // "due_date_asc" (code 2, which has no case of its own), so both check sortDueDateAsc.
            char sortCode = 65535;

            switch (sortPref) {
                case "title_asc": {
                    sortCode = 0x0000;
                    break;
                }
                case "title_desc": {
                    sortCode = 0x0001;
                    break;
                }
                case "due_date_asc": {
                    sortCode = 0x0002;
                    break;
                }
                case "creation_date_asc": {
                    sortCode = 0x0003;
                    break;
                }
                case "priority_asc": {
                    sortCode = 0x0004;
                    break;
                }
                case "due_date_desc": {
                    sortCode = 0x0005;
                    break;
                }
                case "creation_date_desc": {
                    sortCode = 0x0006;
                    break;
                }
                case "description_desc": {
                    sortCode = 0x0007;
                    break;
                }
                case "priority_desc": {
                    sortCode = 0x0008;
                    break;
                }
                case "description_asc": {
                    sortCode = 0x0009;
                    break;
                }
            }
            int radioCheckedId;

            // The codes map one-to-one onto the radio buttons. Codes 2, 65535 and anything else
            // unlisted fall through to the due-date-ascending button.
            switch (sortCode) {
                case 0:
                    radioCheckedId = R.id.sortTitleAsc;
                    break;
                case 1:
                    radioCheckedId = R.id.sortTitleDesc;
                    break;
                case 3:
                    radioCheckedId = R.id.sortCreationDateAsc;
                    break;
                case 4:
                    radioCheckedId = R.id.sortPriorityAsc;
                    break;
                case 5:
                    radioCheckedId = R.id.sortDueDateDesc;
                    break;
                case 6:
                    radioCheckedId = R.id.sortCreationDateDesc;
                    break;
                case 7:
                    radioCheckedId = R.id.sortDescriptionDesc;
                    break;
                case 8:
                    radioCheckedId = R.id.sortPriorityDesc;
                    break;
                case 9:
                    radioCheckedId = R.id.sortDescriptionAsc;
                    break;
                default:
                    radioCheckedId = R.id.sortDueDateAsc;
                    break;
            }
            sortGroup.check(radioCheckedId);
            // The listener is attached after check(), so setting the stored choice does not itself
            // fire a selection change.
            sortGroup.setOnCheckedChangeListener(new RadioSelectionListener(this, 1));
            sortDialog.getDialog().show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called when the activity is paused. Finalizes a pending deletion, collapses
     * the search view and triggers a widget refresh.
     */
    @Override
    public final void onPause() {
        // Leaving the screen finalizes a pending deletion, so an undo is only possible while the
        // activity stays in the foreground.
        this.cancelPendingNotification();
        this.collapseSearch();
        // Asks every placed WidgetProvider instance to redraw. "appWidgetIds" is the key
        // AppWidgetManager uses for the widget ids.
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
        ComponentName componentName = new ComponentName(this.getApplicationContext(), WidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        intent.putExtra("appWidgetIds", appWidgetIds);
        this.sendBroadcast(intent);
        super.onPause();
    }

    /**
     * Called when the activity resumes. Refreshes the tag row, the task lists,
     * empty views and the task count title, and shows/hides ads depending on premium status.
     */
    @Override
    public final void onResume() {
        // Old tag views are removed first, otherwise each resume would append a duplicate row.
        // The new chips start unselected, so the tag filter starts empty too.
        this.tagLayout.removeAllViews();
        this.tagFilter.clear();
        ArrayList allTags = taskStore.getAllTags();
        ArrayList tagLoader = new ArrayList<>();
        // Only the tags that some task carries can filter the lists.
        Stream.of(allTags).forEach(tag -> {
            if (DatabaseUtils.longForQuery(taskStore.database, "SELECT COUNT(*) FROM task WHERE tags LIKE ?", new String[]{"%\"" + ((Tag) tag).getId() + "\"%"}) > 0) {
                tagLoader.add(tag);
            }
        });
        // The tag row is hidden entirely when no tags are collected.
        if (!tagLoader.isEmpty()) {
            this.tagContainer.setVisibility(View.VISIBLE);
            Stream.of(tagLoader).forEach(new MainActions(this, 2));
        } else {
            this.tagContainer.setVisibility(View.GONE);
        }
        refreshTaskLists();
        updateTaskCountTitle();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.cleanup(this.notificationManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = this.getApplicationContext();
        // Paid users never see the banner or the "pro" menu entry. Free users see a freshly loaded
        // banner only when the remote setting enables it.
        if (premiumChecker.isPremium(context)) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_pro).setVisible(false);
            this.bannerAd.setVisibility(View.GONE);
            adFab.hide();
            fab.show();
        } else if (this.adConfig.mainBannerAd) {
            this.bannerAd.loadAd(new AdRequest.Builder().build());
            this.bannerAd.setVisibility(View.VISIBLE);
            this.adFab.show();
            this.fab.hide();
        } else {
            this.bannerAd.setVisibility(View.GONE);
            this.adFab.hide();
            this.fab.show();
        }

        try {
            Task<AppUpdateInfo> helperTask = updateHelper.client.getAppUpdateInfo();
            MainActions resumeCallback = new MainActions(this, 3);
            // Run the callback on the main thread once the task succeeds.
            helperTask.addOnSuccessListener(resumeCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Collapses the search action bar view if it is currently expanded.
     * Safe to call even when the SearchView or its menu item are null.
     */
    public final void collapseSearch() {
        // Any failure while collapsing is only logged. The search item and view are null until the
        // options menu has been created, and tab clicks or onPause may come earlier.
        try {
            if (searchItem != null) {
                searchItem.collapseActionView();
            }
            if (searchView != null && !searchView.isIconified()) {
                searchView.setIconified(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finalizes the deletion of the most recently deleted task, if there is one.
     */
    public final void cancelPendingNotification() {
        // A negative id means no deletion is pending; deletedTaskId starts at -1.
        if (deletedTaskId >= 0) {
            Context context = getApplicationContext();
            String taskId = "" + deletedTaskId;
            taskStore.deleteTask(context, taskId, notificationManager);
            // Once the deletion is final, its Undo goes away.
            undoSnackbar.dismiss();
        }
    }

    /**
     * Opens this app's Google Play Store page via a VIEW Intent.
     */
    public final void openPlayStore() {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme needs an installed app that handles it.
        String url = "market://details?id=" + getPackageName();
        playStoreIntent.setData(Uri.parse(url));
        startActivityWithFade(playStoreIntent);
    }

    /**
     * Displays a generic Snackbar at the drawer layout with the given message.
     *
     * @param message the text to show in the Snackbar
     */
    public final void showSnackbar(String message) {
        View contentView = findViewById(R.id.drawer_layout);
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(contentView, message, 0);
        // A null listener leaves the Snackbar's action button hidden, so only the message is
        // shown.
        snackbar.setAction("Action", null);
        snackbar.show();
        View snackbarView = snackbar.getView();
        TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int white = this.getResources().getColor(R.color.white);
        snackbarTextView.setTextColor(white);
    }

    /**
     * Shows a "task deleted" Snackbar with an undo action.
     * A previously deleted task is finalized first; the new task's id is remembered
     * so it can be restored from the Snackbar.
     */
    public final void showDeleteUndoSnackbar() {
        cancelPendingNotification();
        // The previous pending deletion is finalized first, so only the latest deleted task can be
        // undone. Requires taskToDelete to be set before the call.
        deletedTaskId = taskToDelete.id;
        View drawerLayout = this.findViewById(R.id.drawer_layout);
        CharSequence msg = drawerLayout.getResources().getText(R.string.taskDeleted);
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(drawerLayout, msg, 0);
        undoSnackbar = snackbar;
        String undoLabel = this.getResources().getString(R.string.taptoundo);
        View.OnClickListener undoListener = new MainActivityClickListener(this, 4);

        snackbar.setAction(undoLabel, undoListener);
        MainActivityDelegate disposeCallback = new MainActivityDelegate(this);

        snackbar.addCallback(disposeCallback);
        snackbar.show();

        ViewGroup snackbarView = (ViewGroup) snackbar.getView();
        View textView = snackbarView.findViewById(R.id.snackbar_text);
        TextView snackbarTextView = (TextView) textView;

        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        int center = 1;
        snackbarTextView.setGravity(center);
        int white = this.getResources().getColor(R.color.white);
        snackbarTextView.setTextColor(white);

        int colorControlHighlightAttr = R.attr.colorControlHighlight;
        Context context = this;

        // The undo action takes its text colour from the theme's colorControlHighlight attribute,
        // so it follows the selected theme.
        int actionColor = ThemeAttributes.resolveThemeValue(context, colorControlHighlightAttr);
        // Relies on the Snackbar view's first child being a SnackbarContentLayout; otherwise the
        // cast throws.
        View actionView = ((SnackbarContentLayout)snackbarView.getChildAt(0)).getActionView();
        TextView actionTextView = (TextView) actionView;
        actionTextView.setTextColor(actionColor);
    }

    /**
     * Updates visibility of the empty-state TextViews of both tabs.
     * Shows a placeholder text when a list has no tasks.
     */
    public final void updateEmptyViews() {
        if (scheduledTasks.isEmpty()) {
            this.noScheduledTasksTextView.setVisibility(View.VISIBLE);
        } else {
            this.noScheduledTasksTextView.setVisibility(View.GONE);
        }
        if (finishedTasks.isEmpty()) {
            this.noFinishedTasksTextView.setVisibility(View.VISIBLE);
        } else {
            this.noFinishedTasksTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the list of the current tab (scheduled or finished) from the repository
     * and notifies its adapter. Also refreshes the empty-state views.
     */
    public final void refreshTaskLists() {
        // Only the current tab's list is reloaded. Both empty-state views are still re-evaluated
        // from whatever the two lists hold now.
        RecyclerView.Adapter adapter;
        int currentTabInt = this.currentTab;
        if (currentTabInt == 0) {
            // The list is cleared and refilled in place instead of being replaced, because the
            // adapter was built on this same list object.
            this.scheduledTasks.clear();
            ArrayList loadedTasks = this.taskRepository.loadTasks(this.tagFilter, true);
            this.scheduledTasks.addAll(loadedTasks);
            adapter = this.scheduledAdapter;
        } else {
            this.finishedTasks.clear();
            ArrayList loadedTasks = this.taskRepository.loadTasks(this.tagFilter, false);
            this.finishedTasks.addAll(loadedTasks);
            adapter = this.finishedAdapter;
        }
        adapter.notifyDataSetChanged();
        this.updateEmptyViews();
    }

    /**
     * Updates the task count title in the action bar menu.
     * Shows the number of open tasks for the scheduled tab and of finished tasks for the finished tab.
     */
    public final void updateTaskCountTitle() {
        // taskCountItem stays null until onCreateOptionsMenu has run, so calls before that do
        // nothing.
        if (this.taskCountItem != null) {
            MenuItem menuItem;
            String finalMessage;
            if (this.currentTab == 0) {
                // Counts come from storage, not from the list shown, so an active search or tag
                // filter does not change the number.
                int openCount = this.taskStore.countByFinished(false);
                String openLabel = this.getString(R.string.openTasks);
                String openSingularLabel = this.getString(R.string.openTask);
                menuItem = this.taskCountItem;
                // With 1 open task the singular label is used, e.g. "1 <openTask>"; 0 or 3 use the
                // plural label.
                finalMessage = String.format("%s %s", Integer.valueOf(openCount), openCount == 1 ? openSingularLabel : openLabel);
            } else {
                int finishedCount = this.taskStore.countByFinished(true);
                String finishedLabel = this.getString(R.string.finishedTasks);
                String finishedSingularLabel = this.getString(R.string.finishedTask);
                menuItem = this.taskCountItem;
                finalMessage = String.format("%s %s", Integer.valueOf(finishedCount), finishedCount == 1 ? finishedSingularLabel : finishedLabel);
            }
            menuItem.setTitle(finalMessage);
        }
    }

    /**
     * Handles results of started activities and of the update flow.
     *
     * @param requestCode 123 for the update flow
     * @param resultCode  555 when a task was saved, or the update flow's result
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 555 is the result code for a saved task. The result intent is then expected to carry a
        // "title" extra.
        if (resultCode == 555) {
            String msg = getResources().getString(R.string.task) + " " + data.getStringExtra("title") + " " + getResources().getString(R.string.successful);
            showSnackbar(msg);
        }
        // 123 is the update flow's request code. RESULT_OK shows the download message and result 1
        // shows the error message. Other results show nothing.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                String downloadMsg = getResources().getString(R.string.startingDownload);
                showSnackbar(downloadMsg);
            } else if (resultCode == 1) {
                String errMsg = this.getResources().getString(R.string.updateError);
                showSnackbar(errMsg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the action bar menu and sets up the SearchView and the task count title.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_action_bar, menu);
        // The count item exists only from here on, which is why the title is refreshed at the end
        // of this method.
        taskCountItem = menu.findItem(R.id.numberOfTasksTextView);
        deleteFinishedItem = menu.findItem(R.id.deleteFinishedTasksButton);
        // Visibility follows the flags set by the tab buttons. invalidateOptionsMenu there makes
        // this method run again.
        deleteFinishedItem.setVisible(showingFinished);
        sortItem = menu.findItem(R.id.sortButton);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView)searchItem.getActionView();
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        int white = getResources().getColor(R.color.white);
        searchEditText.setTextColor(white);
        searchEditText.setHintTextColor(white);
        ImageView searchViewIcon = searchView.findViewById(R.id.search_close_btn);
        int closeWhite = R.drawable.close_white;
        searchViewIcon.setImageResource(closeWhite);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchFilter(MainActivity.this, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                applySearchFilter(MainActivity.this, query);
                return true;
            }
        });
        sortItem.setVisible(showingScheduled);
        updateTaskCountTitle();
        return true;
    }

    /**
     * Called when the activity is being destroyed. Cleans up the ad view and task update receiver.
     */
    @Override
    public final void onDestroy() {
        // The banner is torn down only if it was found in the layout.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        Context context = this;
        context.unregisterReceiver(taskUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Handles a tap on a drawer item, then closes the drawer.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // For every id, matched or not, the drawer is closed afterwards and true is
        // returned.
        if (itemId == R.id.settings) {
            startActivityWithFade(new Intent(getApplicationContext(), SettingsActivity.class));
        } else if (itemId == R.id.statistics) {
            startActivityWithFade(new Intent(getApplicationContext(), StatisticActivity.class));
        } else if (itemId == R.id.nav_backup) {
            startActivityWithFade(new Intent(getApplicationContext(), BackupActivity.class));
        } else if (itemId == R.id.nav_bug) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Bug report: Todo reminder");
            intent.putExtra(Intent.EXTRA_TEXT,
                    String.format("Device: %s (%s)\nOS API Level: %s\nApp Version: %s",
                            Build.MANUFACTURER, Build.MODEL, "" + Build.VERSION.SDK_INT, "152")
                            + "\n\n"
                            + getResources().getString(R.string.detailDescription));
            // Started only when some activity handles mailto, which avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityWithFade(intent);
            }
        } else if (itemId == R.id.nav_donate) {
            billingHelper.purchase(BillingHelper.DONATION_SKU);
        } else if (itemId == R.id.nav_feedback) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: Todo reminder");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityWithFade(intent);
            }
        } else if (itemId == R.id.nav_moreApps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivityWithFade(intent);
        } else if (itemId == R.id.nav_pro) {
            billingHelper.purchase();
            AnalyticsHelper.sendCustomBooleanAnalyticsEvent(this, AnalyticsHelper.Event.CUSTOM_PREMIUM_PURCHASE_CLICKED);
        } else if (itemId == R.id.nav_rating) {
            openPlayStore();
            AnalyticsHelper.sendCustomBooleanAnalyticsEvent(this, AnalyticsHelper.Event.CUSTOM_RATING_CLICKED);
        } else if (itemId == R.id.nav_recommend) {
            DialogContent content = DialogContent.builder().activity(this)
                    .iconId(R.drawable.share).customViewId(R.layout.recommend_dialog)
                    .positiveId(R.string.ok).onPositive(AlertDialog::dismiss).build();
            DialogFactory recommendDialog = new DialogFactory(content);
            View customView = recommendDialog.getCustomView();
            ((TextView) customView.findViewById(R.id.copyLink))
                    .setOnClickListener(new MainActivityClickListener(this, 2));
            ((TextView) customView.findViewById(R.id.shareLink))
                    .setOnClickListener(new MainActivityClickListener(this, 3));
            recommendDialog.getDialog().show();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }
}
