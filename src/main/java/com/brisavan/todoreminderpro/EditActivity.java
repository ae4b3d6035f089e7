/*
 * Screen that creates a new task, or edits the task whose id arrives in the launch intent. It
 * collects a title, description, priority, tags, an image or PDF attachment, a due date, repeat
 * rules and a reminder flag. onCreate builds the repeat, voice-record and tag dialogs, wires the
 * views, then fills them from the stored task; edits then build up in fields such as dueCalendar,
 * selectedDaysList, repeatOptionList, selectedTags and imagePath. Saving in onOptionsItemSelected
 * checks those fields, builds a Task, writes it through TaskDatabase, reschedules the alarm,
 * refreshes app widgets and finishes. Permission prompts, picker results and speech recognition
 * feed back into the same fields through the listener objects and onActivityResult.
 */
package com.brisavan.todoreminderpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.brisavan.todoreminderpro.model.DialogContent;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.helper.AdHelper;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.helper.ConfigHelper;
import com.brisavan.todoreminderpro.helper.DialogFactory;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.utils.PreferencesUtils;
import com.brisavan.todoreminderpro.utils.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.Speech;
import net.gotev.speech.SpeechRecognitionNotAvailable;
import net.gotev.speech.ui.SpeechProgressView;

import files.FileUtils;
import permissions.PermissionRequest;
import tags.TagSize;
import tags.TagView;
import voice.SpeechResultListener;

/**
 * Acts as its own click, touch and title-text listener. onClick and onTouch pick the action by
 * comparing the view against the stored fields by identity, so each listened view must be in its
 * field before events can arrive.
 */
public class EditActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener, TextWatcher {


    /**
     * Makes a label move focus into an edit text when tapped. onCreate uses it so that the "every"
     * and unit labels around each repeat count field act as shortcuts into that field.
     */
    public static void setOnClickOpenEditText(TextView textView, EditText targetEditText) {
        textView.setOnClickListener(v -> {
            targetEditText.requestFocus();
            targetEditText.setFocusable(true);
        });
    }

    /**
     * Localized weekday names keyed 1 (Sunday) through 7 (Saturday), the same numbering as
     * Calendar.DAY_OF_WEEK and dayButtonsByNumber. updateRepeatSummary looks names up by these
     * keys.
     */
    public final HashMap<Integer, String> dayNames = new HashMap<>();
    /**
     * Weekday numbers in selection order. They are saved through Utils.integerListToString and
     * restored on load.
     */
    public final ArrayList<Integer> selectedDaysList = new ArrayList<>();
    /**
     * Month-day repeat choices, held as the strings first_day_of_month, middle_day_of_month and
     * last_day_of_month. Save, load, hasRepeatSettings and updateRepeatSummary all test membership
     * with these exact strings, so a change to one spelling must be made in every place.
     */
    public final ArrayList<String> repeatOptionList = new ArrayList<>();
    /**
     * Maps Calendar day numbers to the weekday buttons of the repeat dialog, so that loading a
     * task can highlight the button for each stored day.
     */
    public final HashMap<Integer, TextView> dayButtonsByNumber = new HashMap<>();
    public SwitchCompat reminderSwitch;
    public AlarmManager alarmManager;
    public RadioGroup priorityGroup;
    public Vibrator vibrator;
    /**
     * Database instance from TaskDatabase.getInstance. It serves the tag list, loading the edited
     * task and saving.
     */
    public TaskDatabase taskRepository;
    public PremiumHelper consentHelper;
    public PermissionRequest audioPermissionRequest;
    public PermissionRequest storagePermissionRequest;
    /**
     * Tag IDs attached to the task. When a tagged task is edited, this list is replaced by the one
     * parsed from the stored tag string. On save it is serialized only when non-empty; otherwise
     * the builder's tags value is left unset.
     */
    public List selectedTags = new ArrayList<>();
    /**
     * Registered in onCreate only on API 33 and later, so it stays null on older devices; onClick
     * uses it only behind the same version check.
     */
    public ActivityResultLauncher<String[]> activityResultLauncher;
    public ImageView imageView;
    public TextView deleteImageTextView;
    public TextView attachmentTextView;
    public TextView attachmentTitleTextView;
    public RemoteConfig adConfig;
    public AdHelper adManager;
    public AdView adView;
    /**
     * All tags from the database, read once in onCreate; both the dialog columns and the tag strip
     * are built from this list.
     */
    public ArrayList<Tag> allTags;

    public TextView firstDayOfMonthButton;
    public TextView middleDayOfMonthButton;
    public TextView lastDayOfMonthButton;
    public EditText repeatDaysEditText,
            repeatHoursEditText,
            repeatWeeksEditText,
            repeatMonthsEditText,
            yearsEditText;

    /**
     * True while a due date is shown with its clear icon. onTouch treats touches on the due date
     * view as clear-or-pick only while this is set.
     */
    public boolean hasDueDate;
    public boolean dueDateRemoved;
    public boolean repeatEnabled;
    /**
     * Set when the user removes the attachment preview and reset by showImage. On save it triggers
     * deletion of the attachment file when that file lives in the app's own directories.
     */
    public boolean imageDeleted;
    public TextView dueDateTextView;
    public TextView dueDateHeader;
    public MaxHeightRelativeLayout imageLayout;
    public LinearLayout tagLayoutLeft;
    public LinearLayout tagLayoutRight;
    public LinearLayout tagLayout;
    public TextView tagHeaderTextView;
    public ImageView tagImageView;
    public TextView addTagTextView;
    public HorizontalScrollView tagScrollView;
    public View tagDialogView;
    public AlertDialog tagDialog;
    public Display display;
    public DisplayMetrics displayMetrics;
    public TextView mondayButton;
    public TextView tuesdayButton;
    public TextView wednesdayButton;
    public TextView thursdayButton;
    public TextView fridayButton;
    public TextView saturdayButton;
    public TextView sundayButton;
    /**
     * Permission states read once in onCreate. Before API 33, onClick uses them to decide whether
     * to request storage and camera access.
     */
    public int writeStoragePermission;
    public int cameraPermission;
    public int priority = 0;
    public TextView repeatHeaderTextView;
    public TextView repeatTextView;
    public View repeatDialogView;
    public View recordDialogView;
    public AlertDialog speechDialog;
    public TextView speechResultTextView;
    public SpeechProgressView speechProgressView;
    public DialogFactory recordDialogHelper;
    public DialogFactory repeatDialogHelper;
    /**
     * Date parts fed to the date picker; showDatePicker copies them from dueCalendar before
     * opening it.
     */
    public int dueYear;
    public int dueMonth;
    public int dueDay;
    public int dueHour;
    public int dueMinute;
    public Toolbar toolbar;
    /**
     * imagePath is the attachment to preview and save: a gallery path, a camera file, a PDF path
     * or a copied cache file, with the empty string meaning none. dueDateString keeps the loaded
     * due time as a millisecond string.
     */
    public String imagePath, dueDateString;
    /** The file that a camera shot goes to; it becomes imagePath only once the shot is taken. */
    public String cameraImagePath;
    public Calendar dueCalendar;
    /**
     * Loaded from the task. On save it is replaced by the due time in milliseconds whenever
     * dueCalendar is set; otherwise the loaded value, or the empty string for a new task, is kept.
     */
    public String creationTimeText = "";
    public String updateTimeText = "";
    /**
     * Set on save from the intent's id extra, then used both to cancel the old alarm and to
     * schedule the new one.
     */
    public long id;
    public EditText descriptionEditText;
    public TextInputLayout titleLayout;
    public EditText titleEditText;

    /**
     * Each option passes its index to AttachmentOptionClickListener: 0 for gallery, 1 for camera and 2
     * for PDF.
     */
    public final void showAttachmentPicker() {
        // Wrapping the activity in the app theme styles the dialog to match the rest of the app.
        // The inflated layout supplies the three option views looked up below.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, ThemeHelper.getAppTheme(this)));
        View dialogView = LayoutInflater.from(this).inflate(R.layout.picker_dialog, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // The dialog is created and shown before the option views are wired, so the same instance
        // can be handed to each listener.
        dialog.show();

        TextView galleryTextView = dialogView.findViewById(R.id.galleryTextView);
        TextView cameraTextView = dialogView.findViewById(R.id.cameraTextView);
        TextView pdfTextView = dialogView.findViewById(R.id.pdfTextView);
        galleryTextView.setOnClickListener(new AttachmentOptionClickListener(this, dialog, 0));
        cameraTextView.setOnClickListener(new AttachmentOptionClickListener(this, dialog, 1));
        pdfTextView.setOnClickListener(new AttachmentOptionClickListener(this, dialog, 2));
    }

    public final void showSnackbar(String text) {
        // Long snackbar anchored on the due date view, with its text centered and colored white.
        Snackbar snackbar = Snackbar
                .make(dueDateTextView, text, Snackbar.LENGTH_LONG);
        snackbar.setAction("Action", null);
        snackbar.show();
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Styling is applied after show() to the snackbar's own text view, which is found by the
        // Material id snackbar_text.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(getResources().getColor(R.color.white));

    }

    public final void startVoiceInput() {
        // When the device has no recognizer, a snackbar is the only response and no permission is
        // asked for.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            boolean hasPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                // The speech-to-text event is logged before the recording dialog opens.
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(getApplicationContext(), AnalyticsHelper.Event.CUSTOM_SPEECH_TO_TEXT);
                // The record dialog comes from onCreate. It is shown first so the progress view
                // inside it, passed to the recognizer next, is on screen while listening.
                speechDialog = recordDialogHelper.getDialog();
                speechDialog.show();
                startSpeechRecognizer();
            } else {
                // Without audio permission, a request with code 2 is made.
                // onRequestPermissionsResult routes code 2 back to this request object, whose
                // callback is PermissionResultAction(this, 1).
                audioPermissionRequest = new PermissionRequest(
                        this,
                        new String[]{Manifest.permission.RECORD_AUDIO}
                );
                audioPermissionRequest.callback = new PermissionResultAction(this, 1);
                audioPermissionRequest.request(2);
            }

        } else {
            showSnackbar(getString(R.string.no_speech_recognition_available));
        }
    }

    public final void startSpeechRecognizer() {
        String errorMessage = null;
        try {
            // If onResume has not created the speech instance, getInstance throws an exception that
            // reaches the generic catch below and no snackbar is shown.
            Speech speech = Speech.getInstance();
            // Recognition results are delivered to a SpeechResultListener that holds this
            // activity.
            speech.startListening(speechProgressView, new SpeechResultListener(this));
        } catch (SpeechRecognitionNotAvailable e) {
            errorMessage = getString(R.string.no_speech_recognition_available);
        } catch (GoogleVoiceTypingDisabledException e) {
            errorMessage = getResources().getString(R.string.enable_voice_settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorMessage != null) {
            showSnackbar(errorMessage);
        }
    }

    public final void refreshTagViews() {
        // Both columns are emptied first, so each call rebuilds them from scratch. Calling it
        // after every tagDialog.show() then reflects the current selection without stacking
        // duplicate views.
        tagLayoutLeft.removeAllViews();
        tagLayoutRight.removeAllViews();
        for (int i = 0; i < allTags.size(); i++) {
            Tag tag = allTags.get(i);
            // A non-empty custom title takes precedence over the default title.
            TagView tagView = new TagView(getApplicationContext(),
                    tag.getId(),
                    tag.getHexBackgroundColor(),
                    tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle(),
                    TagSize.NORMAL,
                    false, true, true);
            // Each tag view reports selection changes to EditActivityCallbacks(this, 1).
            tagView.setOnSelectListener(new EditActivityCallbacks(this, 1));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 10);
            tagView.setLayoutParams(layoutParams);
            tagView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The first half of the list, rounded down, goes left and the rest goes right. With 5
            // tags, 5 / 2 = 2, so indices 0 and 1 go left and 2 to 4 go right; for odd counts the
            // right column gets the extra tag.
            LinearLayout tagLayout = i < allTags.size() / 2 ? tagLayoutLeft : tagLayoutRight;
            tagLayout.addView(tagView);
            // Tags already in selectedTags start selected, and their stroke is redrawn to show it.
            if (selectedTags.contains(tag.getId())) {
                tagView.setTagSelected(true);
                tagView.updateStroke();
            }

        }
    }

    public final void refreshTagSection() {
        // With no selected tags the strip is hidden and returns early. Its old children stay until
        // the strip is next rebuilt.
        if (selectedTags.isEmpty()) {
            tagScrollView.setVisibility(View.GONE);
            return;
        }
        tagScrollView.setVisibility(View.VISIBLE);
        tagLayout.removeAllViews();
        // Collects the tags from allTags that pass EditActivityCallbacks(this, 7) into a list,
        // then hands each to EditActivityCallbacks(this, 8). The removeAllViews just above keeps
        // repeated calls from stacking views in tagLayout.
        Stream.of(Stream.of(allTags)
                .filter(new EditActivityCallbacks(this, 7))
                .toList())
                .forEach(new EditActivityCallbacks(this, 8));
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures directory and records
     * it in cameraImagePath. File.createTempFile adds a random part after the prefix, so two calls
     * in the same second still get distinct files. onActivityResult adopts that path as imagePath
     * only once the camera result succeeds.
     */
    @NonNull
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        // Remember the path of the new file
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 9298 && data != null) {
            Uri selectedImageUri = data.getData();
            // Asks the media provider for the file-path column of the picked URI. If the provider
            // returns no cursor, the URI's own path is used instead.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImageUri, filePath, null, null, null);
            String picturePath;

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picturePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                picturePath = selectedImageUri.getPath();
            }

            // The resolved file path is both previewed and kept as the path that gets saved.
            imagePath = picturePath;
            showImage(imagePath);
        }

        // Request 9299 carries no data. The photo is in the file created by createImageFile.
        if (requestCode == 9299) {
            imagePath = cameraImagePath;
            showImage(imagePath);
        }

        if (requestCode == 3399 && data != null) {
            Uri fileUri = data.getData();
            File pdf;
            String filePath = "";

            // Content URIs are resolved through the provider, and file URIs use their path
            // directly. Any other scheme, or a content cursor with no first row, leaves filePath
            // as the empty string.
            if (fileUri.getScheme() != null && fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // getColumnIndex returns -1 when the provider has no data column,
                            // which sends the content through the copy branch below.
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (columnIndex != -1) {
                                filePath = cursor.getString(columnIndex);
                            } else {
                                // Content may come from another context (e.g. e-mail) and has no
                                // actual file path
                                filePath = null;
                                InputStream inputStream = null;
                                try {
                                    inputStream = getContentResolver().openInputStream(fileUri);
                                    if (inputStream != null) {
                                        // The content is copied into the cache so the task can
                                        // store a real file path. If opening or copying fails,
                                        // filePath stays null.
                                        pdf = copyStreamToFile(inputStream);
                                        filePath = pdf.getPath();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        // The cursor is closed in finally, even when reading it throws.
                        cursor.close();
                    }
                }
            } else if (fileUri.getScheme() != null && fileUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                filePath = fileUri.getPath();
            }
            // filePath may be null here. In that case showImage throws inside its try on
            // toLowerCase, and its catch hides the preview and resets imagePath to the empty
            // string.
            imagePath = filePath;

            showImage(filePath);
        }
    }

    // Custom method to copy the content of an InputStream to a File
    public final File copyStreamToFile(InputStream inputStream) throws IOException {
        // Copies the stream in 8 KB chunks into a new cache file named from the current millis
        // with a .pdf suffix, then returns that file. The loop ends when read returns -1, so an
        // empty stream gives an empty file. The caller closes the input stream.
        byte[] buffer = new byte[8192];
        String tempFileName = "tempFile_" + System.currentTimeMillis() + ".pdf";
        File tempFile = new File(getCacheDir(), tempFileName);

        OutputStream outputStream = new FileOutputStream(tempFile);
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        outputStream.flush();
        outputStream.close();

        return tempFile;
    }

    @Override
    public void onClick(View v) {
        // The checks for the repeat views, the tag views and the due date header are separate ifs.
        // The remaining checks form one else-if chain that starts at dueDateTextView.
        if (v == repeatTextView || v == repeatHeaderTextView) {
            repeatDialogHelper.getDialog().show();
        }

        if (v == tagHeaderTextView || v == tagImageView || v == addTagTextView) {
            // The tag dialog is shown and then its columns are rebuilt, so each opening reflects
            // the latest selectedTags.
            tagDialog.show();
            refreshTagViews();
        }

        if (v == dueDateHeader) {
            showDatePicker();
        }

        if (v == dueDateTextView) {
            showDatePicker();
        } else if (v == attachmentTextView || v == attachmentTitleTextView) {
            boolean hasExternalAccess = false;
            // On API 33 and later, READ_MEDIA_IMAGES takes the place of the storage permission. If
            // it or CAMERA is not granted, the multi-permission request is launched and this click
            // returns without opening the picker; the outcome goes to EditActivityCallbacks(this,
            // 0).
            if (Build.VERSION.SDK_INT >= 33) {
                hasExternalAccess = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                boolean hasCamera = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (!hasExternalAccess || !hasCamera) {
                    activityResultLauncher.launch(new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA
                    });
                    return;
                }
            } else {
                // Before API 33, both states read in onCreate must equal PERMISSION_GRANTED. If
                // either is not granted, a request with code 1 is made and routed back through
                // onRequestPermissionsResult to PermissionResultAction(this, 0).
                hasExternalAccess = !(writeStoragePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED);


                if (!hasExternalAccess) {
                    storagePermissionRequest = new PermissionRequest(
                            this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            }
                    );
                    storagePermissionRequest.callback = new PermissionResultAction(this, 0);
                    storagePermissionRequest.request(1);
                    return;
                }
            }

            showAttachmentPicker();
        } else if (v == deleteImageTextView) {
            try {
                // Removing the preview only hides views and sets imageDeleted. The file and
                // imagePath stay as they are until save, so leaving without saving leaves the
                // stored task untouched.
                imageView.setImageResource(0);
                deleteImageTextView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                attachmentTextView.setVisibility(View.VISIBLE);
                imageDeleted = true;
            } catch (Exception e) {
                deleteImageTextView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                attachmentTextView.setVisibility(View.VISIBLE);
            }
        } else if (v == imageView) {
            if (imagePath != null && !imagePath.isEmpty()) {
                String lang = "image/*";
                if (imagePath.toLowerCase().endsWith(".pdf")) {
                    lang = "application/pdf";
                }

                FileUtils.openFile(this, lang, imagePath);
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The order of steps matters here. Views and dialogs are found and wired before the stored
        // task is loaded into them. EXTRA_PROCESS_TEXT is applied after loading, so shared text
        // replaces a loaded description.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        adConfig = ConfigHelper.getInstance(this).getRemoteConfig();
        adManager = AdHelper.getInstance();

        getApplicationContext().getSharedPreferences("myAppPrefs",
                Context.MODE_PRIVATE);

        display = getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The same database instance later serves tags, loading and saving.
        taskRepository = TaskDatabase.getInstance(this);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        Intent extra = getIntent();
        boolean dailyReminder = true;
        // Cancels the daily notification unless the intent says otherwise
        if (extra.getBooleanExtra("dailyAlarm", dailyReminder)) {
            notificationManager.cancel(897129841);
        }

        // Tags must be loaded before refreshTagViews runs further down, since it iterates this
        // list.
        allTags = taskRepository.getAllTags();
        // The repeat dialog is built once and reused by every opening. Its custom view supplies
        // all repeat controls, and its positive button runs EditActivityCallbacks(this, 4).
        DialogContent repeatDialogContent = DialogContent.builder()
                .activity(this)
                .customViewId(R.layout.repeat_dialog)
                .iconId(R.drawable.repeat_text_color)
                .positiveId(R.string.ok)
                .onPositive(new EditActivityCallbacks(this, 4))
                .build();
        repeatDialogHelper = new DialogFactory(repeatDialogContent);
        repeatDialogView = repeatDialogHelper.getCustomView();
        mondayButton = repeatDialogView.findViewById(R.id.mondayButton);
        tuesdayButton = repeatDialogView.findViewById(R.id.tuesdayButton);
        wednesdayButton = repeatDialogView.findViewById(R.id.wednesdayButton);
        thursdayButton = repeatDialogView.findViewById(R.id.thursdayButton);
        fridayButton = repeatDialogView.findViewById(R.id.fridayButton);
        saturdayButton = repeatDialogView.findViewById(R.id.saturdayButton);
        sundayButton = repeatDialogView.findViewById(R.id.sundayButton);
        TextView dayNamesHeader = repeatDialogView.findViewById(R.id.weekdayHeader);
        // Each section header is re-set with its capitalized text.
        dayNamesHeader.setText(Utils.capitalize(dayNamesHeader.getText().toString()));
        TextView daysHeader = repeatDialogView.findViewById(R.id.daysHeader);
        daysHeader.setText(Utils.capitalize(daysHeader.getText().toString()));
        TextView weeksHeader = repeatDialogView.findViewById(R.id.weeksHeader);
        weeksHeader.setText(Utils.capitalize(weeksHeader.getText().toString()));
        TextView monthsHeader = repeatDialogView.findViewById(R.id.monthsHeader);
        monthsHeader.setText(Utils.capitalize(monthsHeader.getText().toString()));
        TextView yearsHeader = repeatDialogView.findViewById(R.id.yearsHeader);
        yearsHeader.setText(Utils.capitalize(yearsHeader.getText().toString()));
        repeatDaysEditText = repeatDialogView.findViewById(R.id.repeatDaysEditText);
        // Each count field gets the dark-mode text color right after it is found.
        applyDarkModeTextColor(repeatDaysEditText);
        repeatHoursEditText = repeatDialogView.findViewById(R.id.repeatHoursEditText);
        applyDarkModeTextColor(repeatHoursEditText);
        repeatWeeksEditText = repeatDialogView.findViewById(R.id.repeatWeeksEditText);
        applyDarkModeTextColor(repeatWeeksEditText);
        repeatMonthsEditText = repeatDialogView.findViewById(R.id.repeatMonthsEditText);
        applyDarkModeTextColor(repeatMonthsEditText);
        yearsEditText = repeatDialogView.findViewById(R.id.repeatYearsEditText);
        applyDarkModeTextColor(yearsEditText);
        firstDayOfMonthButton = repeatDialogView.findViewById(R.id.firstDayOfMonthButton);
        lastDayOfMonthButton = repeatDialogView.findViewById(R.id.lastDayOfMonthButton);
        middleDayOfMonthButton = repeatDialogView.findViewById(R.id.middleDayOfMonthButton);

        TextView everyHourTextView = repeatDialogView.findViewById(R.id.everyHour);
        TextView hoursTextView = repeatDialogView.findViewById(R.id.hours);
        // The "every" label and the unit label of each row both focus that row's count field.
        setOnClickOpenEditText(everyHourTextView, repeatHoursEditText);
        setOnClickOpenEditText(hoursTextView, repeatHoursEditText);

        TextView everyDayTextView = repeatDialogView.findViewById(R.id.everyDay);
        TextView daysTextView = repeatDialogView.findViewById(R.id.days);
        setOnClickOpenEditText(everyDayTextView, repeatDaysEditText);
        setOnClickOpenEditText(daysTextView, repeatDaysEditText);

        TextView everyWeekTextView = repeatDialogView.findViewById(R.id.everyWeek);
        TextView weeksTextView = repeatDialogView.findViewById(R.id.weeks);
        setOnClickOpenEditText(everyWeekTextView, repeatWeeksEditText);
        setOnClickOpenEditText(weeksTextView, repeatWeeksEditText);

        TextView everyMonthTextView = repeatDialogView.findViewById(R.id.everyMonth);
        TextView monthsTextView = repeatDialogView.findViewById(R.id.months);
        setOnClickOpenEditText(everyMonthTextView, repeatMonthsEditText);
        setOnClickOpenEditText(monthsTextView, repeatMonthsEditText);

        TextView everyYearTextView = repeatDialogView.findViewById(R.id.everyYear);
        TextView yearsTextView = repeatDialogView.findViewById(R.id.years);
        setOnClickOpenEditText(everyYearTextView, yearsEditText);
        setOnClickOpenEditText(yearsTextView, yearsEditText);
        // Each weekday button gets a TagClickListener with argument 0, and each month-day button
        // one with argument 1.
        TextView[] daysOfWeek = {mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton};
        for (TextView dayButton : daysOfWeek) {
            dayButton.setOnClickListener(new TagClickListener(this, 0));
        }
        TextView[] daysOfMonth = {firstDayOfMonthButton, lastDayOfMonthButton, middleDayOfMonthButton};
        for (TextView dayOfMonth : daysOfMonth) {
            dayOfMonth.setOnClickListener(new TagClickListener(this, 1));
        }
        // Keys follow Calendar.DAY_OF_WEEK: Sunday is 1, Monday 2, and so on through Saturday at
        // 7.
        dayButtonsByNumber.put(2, mondayButton);
        dayButtonsByNumber.put(3, tuesdayButton);
        dayButtonsByNumber.put(4, wednesdayButton);
        dayButtonsByNumber.put(5, thursdayButton);
        dayButtonsByNumber.put(6, fridayButton);
        dayButtonsByNumber.put(7, saturdayButton);
        dayButtonsByNumber.put(1, sundayButton);

        DialogContent recordDetailsDialogContent = DialogContent.builder()
                .activity(this)
                .customViewId(R.layout.record_dialog)
                .iconId(R.drawable.microphone_text_color)
                .positiveId(R.string.apply)
                .onPositive(new EditActivityCallbacks(this, 2))
                .negativeId(R.string.repeat)
                .onNegative(new EditActivityCallbacks(this, 3))
                .build();
        // The record dialog's positive button runs EditActivityCallbacks(this, 2) and its negative
        // button EditActivityCallbacks(this, 3). Its progress and result views are kept for the
        // recognizer.
        recordDialogHelper = new DialogFactory(recordDetailsDialogContent);
        recordDialogView = recordDialogHelper.getCustomView();
        speechResultTextView = recordDialogView.findViewById(R.id.speechResultTextView);
        speechProgressView = recordDialogView.findViewById(R.id.recognitionView);
        //Create the alert dialog to allow users to view/modify their tag list

        // Build the dialog
        DialogContent tagDialogContent = DialogContent.builder()
                .activity(this)
                .customViewId(R.layout.tag_dialog)
                .iconId(R.drawable.tag)
                .positiveId(R.string.ok)
                .onPositive(new EditActivityCallbacks(this, 5))
                .negativeId(R.string.configure)
                .onNegative(new EditActivityCallbacks(this, 6))
                .build();
        DialogFactory tagDialogHelper = new DialogFactory(tagDialogContent);
        // The tag dialog's positive button runs EditActivityCallbacks(this, 5) and its negative
        // button EditActivityCallbacks(this, 6). Its two column layouts are kept for
        // refreshTagViews.
        tagDialog = tagDialogHelper.getDialog();
        tagDialogView = tagDialogHelper.getCustomView();
        tagLayoutLeft = tagDialogView.findViewById(R.id.tagDialogLayoutLeft);
        tagLayoutRight = tagDialogView.findViewById(R.id.tagDialogLayoutRight);
        // populate the tag views into the dialog
        refreshTagViews();

        dayNames.put(1, getResources().getString(R.string.sunday));
        dayNames.put(2, getResources().getString(R.string.monday));
        dayNames.put(3, getResources().getString(R.string.tuesday));
        dayNames.put(4, getResources().getString(R.string.wednesday));
        dayNames.put(5, getResources().getString(R.string.thursday));
        dayNames.put(6, getResources().getString(R.string.friday));
        dayNames.put(7, getResources().getString(R.string.saturday));
        priorityGroup = findViewById(R.id.priorityGroup);
        // The listener is registered before the default check, so checking priority0 already
        // passes through RadioSelectionListener.
        priorityGroup.setOnCheckedChangeListener(new RadioSelectionListener(this, 0));
        // priority 0 by default
        priorityGroup.check(R.id.priority0);

        tagScrollView = findViewById(R.id.tagScrollView);
        tagLayout = findViewById(R.id.tagLayout);

        imageLayout = findViewById(R.id.imageLayout);

        adView = (AdView) findViewById(R.id.adView);
        ScrollView scrollView = findViewById(R.id.editScrollView);
        RelativeLayout layout = findViewById(R.id.scrollLayout);

        deleteImageTextView = findViewById(R.id.deleteImageTextView);
        deleteImageTextView.setOnClickListener(this);

        repeatHeaderTextView = findViewById(R.id.repeatHeaderTextView);
        repeatHeaderTextView.setOnClickListener(this);

        repeatTextView = findViewById(R.id.repeatTextView);
        repeatTextView.setOnClickListener(this);
        // repeatTextView and dueDateTextView get both click and touch listeners. When onTouch
        // handles the view it returns true on ACTION_DOWN, which keeps the click from firing for
        // that gesture.
        repeatTextView.setOnTouchListener(this);

        titleLayout = findViewById(R.id.titleEditTextLayout);

        addTagTextView = findViewById(R.id.addTagTextView);
        addTagTextView.setOnClickListener(this);

        tagHeaderTextView = findViewById(R.id.tagHeaderTextView);
        tagHeaderTextView.setOnClickListener(this);

        tagImageView = findViewById(R.id.tagTextView);
        tagImageView.setOnClickListener(this);

        imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        // get the string value/name of the language code
        Locale.getDefault().getISO3Language();

        dueDateTextView = findViewById(R.id.dueDateTextView);
        dueDateTextView.setOnClickListener(this);
        dueDateTextView.setOnTouchListener(this);

        dueDateHeader = findViewById(R.id.dueDateHeader);
        dueDateHeader.setOnClickListener(this);

        attachmentTextView = findViewById(R.id.attachmentTextView);
        attachmentTextView.setOnClickListener(this);

        attachmentTitleTextView = findViewById(R.id.attachmentTitleTextView);
        attachmentTitleTextView.setOnClickListener(this);

        reminderSwitch = findViewById(R.id.reminderSwitch);
        titleEditText = findViewById(R.id.titleEditText);
        titleEditText.addTextChangedListener(this);
        descriptionEditText = findViewById(R.id.descriptionEditText);

        // Remove the Title editText and Title Layout if the setting is indicated by user
        final EditText firstVisibleEditText;
        // When the title is hidden by preference, the description gets the initial focus instead.
        if (!PreferencesUtils.getBooleanSharedPreferencesByResourceKey(this, R.string.keyTitleVisible, true)) {
            titleLayout.setVisibility(View.GONE);
            firstVisibleEditText = descriptionEditText;
        } else {
            firstVisibleEditText = titleEditText;
        }
        firstVisibleEditText.requestFocus();

        // Editing an existing task
        if (getIntent().hasExtra("id")) {
            // Gets the extra containing the task ID
            long taskId = getIntent().getLongExtra("id", -1);
            // A negative id, including the -1 default, skips loading, so the fields start empty.
            // Save still treats any id extra as an edit.
            if (taskId >= 0) {
                // Load the task.
                Task currentTask = taskRepository.getTask((int) taskId);
                if (currentTask != null) {
                    // Set up repeat views.
                    if (TaskDatabase.isRecurring(currentTask)) {
                        // Stored days are parsed back into integers. Each one highlights its
                        // button through dayButtonsByNumber and is added to selectedDaysList,
                        // which save writes back.
                        String repeatDaysString = currentTask.getScheduledDays();
                        List<Integer> daysAsIntegers = Utils.stringToIntegerList(repeatDaysString);

                        for (Integer day : daysAsIntegers) {
                            TextView dayButton = dayButtonsByNumber.get(day);
                            highlightDayButton(dayButton);
                            selectedDaysList.add(day);
                        }

                        // Counts are stored as -1 when unset, so only positive values are put
                        // back. A saved empty hours field becomes -1 and reloads empty, so it does
                        // not count toward hasRepeatSettings.
                        Integer repeatHours = currentTask.getRepeatHours();
                        if (repeatHours > 0) {
                            repeatHoursEditText.setText(String.format("%s", repeatHours));
                        }
                        Integer repeatDays = currentTask.getRepeatDays();
                        if (repeatDays > 0) {
                            repeatDaysEditText.setText(String.format("%s", repeatDays));
                        }
                        Integer repeatWeeks = currentTask.getRepeatWeeks();
                        if (repeatWeeks > 0) {
                            repeatWeeksEditText.setText(String.format("%s", repeatWeeks));
                        }
                        Integer repeatMonths = currentTask.getRepeatMonths();
                        if (repeatMonths > 0) {
                            repeatMonthsEditText.setText(String.format("%s", repeatMonths));
                        }
                        Integer repeatYears = currentTask.getRepeatYears();
                        if (repeatYears > 0) {
                            yearsEditText.setText(String.format("%s", repeatYears));
                        }

                        // Each stored month-day flag both highlights its button and re-adds the
                        // matching string. Save then writes the same flags back unless the user
                        // changes them.
                        if (currentTask.isRepeatFirstOfMonth()) {
                            highlightDayButton(firstDayOfMonthButton);
                            repeatOptionList.add("first_day_of_month");
                        }
                        if (currentTask.isRepeatMiddleOfMonth()) {
                            highlightDayButton(middleDayOfMonthButton);
                            repeatOptionList.add("middle_day_of_month");
                        }
                        if (currentTask.isRepeatLastOfMonth()) {
                            highlightDayButton(lastDayOfMonthButton);
                            repeatOptionList.add("last_day_of_month");
                        }
                        // The summary is rebuilt only after all the repeat state above is
                        // restored.
                        updateRepeatSummary();
                    }

                    int currentTaskPriority = currentTask.getPriority();
                    // Priorities 0 to 3 map to their radio buttons; any other stored value falls
                    // back to priority0.
                    switch (currentTaskPriority) {
                        case 0:
                            priorityGroup.check(R.id.priority0);
                            break;
                        case 1:
                            priorityGroup.check(R.id.priority1);
                            break;

                        case 2:
                            priorityGroup.check(R.id.priority2);
                            break;

                        case 3:
                            priorityGroup.check(R.id.priority3);

                            break;
                        default:
                            priorityGroup.check(R.id.priority0);

                    }
                    // check if task has tags
                    if (currentTask.getTags() != null && !currentTask.getTags().isEmpty()) {
                        // get a list of tag IDs from local database
                        selectedTags = Utils.stringToStringList(currentTask.getTags());
                        refreshTagSection();
                    }

                    // Setting the title also triggers afterTextChanged; the action bar title is
                    // set directly below as well.
                    titleEditText.setText(currentTask.getTitle());
                    creationTimeText = currentTask.getCreationTime();
                    SpannableString spanString = new SpannableString(titleEditText.getText().toString());
                    getSupportActionBar().setTitle(spanString);

                    descriptionEditText.setText(currentTask.getDescription());

                    // set the open editText's cursor to the end
                    EditText cursorEditText = !PreferencesUtils.getBooleanSharedPreferencesByResourceKey(this, R.string.keyTitleVisible, true) ? descriptionEditText : titleEditText;
                    cursorEditText.setSelection(cursorEditText.getText().length());

                    imagePath = currentTask.getImagePath();
                    if (imagePath != null && !imagePath.isEmpty()) {
                        showImage(imagePath);
                    }


                    String dueDateMillis = currentTask.getDueDate();
                    // show due Date

                    if (dueDateMillis.length() > 0) {
                        // Any non-empty stored due date sets hasDueDate and shows the clear icon.
                        // Only a positive value sets dueCalendar, so a stored "0" shows the icon
                        // with no calendar, and saving with the reminder on then asks for a time.
                        hasDueDate = true;
                        dueDateTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close_text_color, 0, 0, 0);
                        // check that dueDate is not 0
                        if (Long.parseLong(dueDateMillis) > 0) {
                            // The stored value is epoch milliseconds written as a decimal string;
                            // a value that is not numeric makes Long.parseLong throw.
                            dueDateString = dueDateMillis;
                            dueCalendar = Calendar.getInstance();
                            dueCalendar.setTimeInMillis(Long.parseLong(dueDateString));
                            updateDueDateLabel();
                        }
                    } else {
                        dueDateTextView.setText(getResources().getString(R.string.noDueDate));
                    }

                    // show reminder switch
                    if (currentTask.isHasNotification()) {
                        reminderSwitch.setChecked(true);
                    }
                }

            }
        }


        // Check for ACTION_PROCESS_TEXT extra
        if (Build.VERSION.SDK_INT >= 23) {
            // Text selected in another app and sent through the process-text action goes into the
            // description, replacing any loaded text, with the cursor placed at the end.
            CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (processText != null) {
                descriptionEditText.setText(processText);
                // set the open editText's cursor to the end
                descriptionEditText.setSelection(descriptionEditText.getText().length());
            }
        }

        // The interstitial is preloaded here under the same premium and config check that is used
        // when it is shown after save.
        consentHelper = PremiumHelper.getInstance();
        if (!consentHelper.isPremium(getApplicationContext()) && adConfig.showEditInterstitial) {
            adManager.createAndLoadInterstitialAd(getApplicationContext());
        }

        // registerForActivityResult is called during onCreate because AndroidX requires
        // registration before the activity reaches the started state.
        if (Build.VERSION.SDK_INT >= 33)
            activityResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new EditActivityCallbacks(this, 0));
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        // Releases the banner ad before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        // Shuts down the recognizer that onResume set up. The catch covers the case where no
        // instance exists.
        try {
            Speech speech = Speech.getInstance();
            speech.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    // ACTIONBAR
    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflates the menu items in the action bar
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the save and record items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.edit_action_bar, menu);
        return true;
    }

    public final String formatRepeatValue(EditText editText, int pluralsResId, int singularResId) {
        // Builds "<number> <unit>" from a repeat count field and uses the plural string only above
        // 1. "3" gets the plural form, while "1" or "0" gets the singular. The text must parse as
        // an int, or Integer.parseInt throws NumberFormatException.
        String value = editText.getText().toString();
        return Integer.parseInt(value) > 1
                ? String.format("%s %s", value, getString(pluralsResId))
                : String.format("%s %s", value, getString(singularResId));
    }

    // When an action button is pressed in the action bar
    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Switch on the ID of the item, to get what the user selected.
        switch (item.getItemId()) {

            // Save checks in a fixed order. A checked reminder without dueCalendar asks for a
            // time. A repeat setting without dueCalendar asks for a due date. An empty title
            // together with an empty description asks for text. The first check also ensures
            // dueCalendar is non-null whenever an alarm is scheduled below.
            case R.id.saveButton:
                if (reminderSwitch.isChecked() && dueCalendar == null) {
                    showSnackbar(getResources().getString(R.string.setTime));
                } else if (hasRepeatSettings() && dueCalendar == null) {
                    showSnackbar(getResources().getString(R.string.setDueDate));
                } else if (descriptionEditText.getText().toString().length() > 0 || titleEditText.getText().toString().length() > 0) {
                    // delete the image if user indicated they want to delete the image. Only a file
                    // the app made (a camera photo or a copied document) is deleted; a picked
                    // gallery image or document stays with its owner.
                    if (imageDeleted && !imagePath.isEmpty()) {
                        File uriImageFile = new File(imagePath);
                        if (uriImageFile.exists() && (imagePath.startsWith(getCacheDir().getPath() + "/") || imagePath.startsWith(getExternalFilesDir(null) + "/"))) {
                            uriImageFile.delete();
                        }
                        imagePath = "";
                    }
                    String title = titleEditText.getText().toString();
                    String description = descriptionEditText.getText().toString();
                    String forTime = "";
                    if (dueCalendar != null) {
                        // Seconds and milliseconds are cleared so the due time falls on a whole
                        // minute. For example, 10:30:42.517 becomes 10:30:00.000 before being
                        // stored as a millisecond string.
                        dueCalendar.set(Calendar.SECOND, 0);
                        dueCalendar.set(Calendar.MILLISECOND, 0);
                        forTime = dueCalendar.getTimeInMillis() + "";
                        creationTimeText = forTime;
                    }
                    boolean hasReminder = reminderSwitch.isChecked();
                    // The update time is the current moment in milliseconds, stored as a string
                    // like the other times.
                    String creationTime = Calendar.getInstance().getTimeInMillis() + "";

                    long newTaskId;
                    Task.TaskBuilder taskBuilder = Task.builder()
                            .title(title)
                            .description(description)
                            .updateTime(creationTime)
                            .imagePath(imagePath)
                            .creationTime(creationTimeText)
                            .dueDate(forTime)
                            .isFinished(false)
                            .finishTime("")
                            .hasNotification(hasReminder)
                            .scheduledDays(Utils.integerListToString(selectedDaysList))
                            .priority(priority);
                    // Repeat counts are written only when some repeat setting exists. An empty
                    // field is stored as -1, which loading treats as unset, and a field holding
                    // "0" counts as set and is stored as 0.
                    if (hasRepeatSettings()) {
                        taskBuilder.repeatHours(repeatHoursEditText.getText().toString().length() > 0 ? Integer.parseInt(repeatHoursEditText.getText().toString()) : -1);
                        taskBuilder.repeatDays(repeatDaysEditText.getText().toString().length() > 0 ? Integer.parseInt(repeatDaysEditText.getText().toString()) : -1);
                        taskBuilder.repeatWeeks(repeatWeeksEditText.getText().toString().length() > 0 ? Integer.parseInt(repeatWeeksEditText.getText().toString()) : -1);
                        taskBuilder.repeatMonths(repeatMonthsEditText.getText().toString().length() > 0 ? Integer.parseInt(repeatMonthsEditText.getText().toString()) : -1);
                        taskBuilder.repeatYears(yearsEditText.getText().toString().length() > 0 ? Integer.parseInt(yearsEditText.getText().toString()) : -1);
                        taskBuilder.repeatFirstOfMonth(repeatOptionList.contains("first_day_of_month"));
                        taskBuilder.repeatMiddleOfMonth(repeatOptionList.contains("middle_day_of_month"));
                        taskBuilder.repeatLastOfMonth(repeatOptionList.contains("last_day_of_month"));
                    }
                    // add tags
                    if (!selectedTags.isEmpty()) {
                        taskBuilder.tags(Utils.stringListToString(selectedTags));
                    }
                    // With an id extra, the task is saved under that id and its old alarm is
                    // cancelled. Otherwise id -1 is passed, and the id returned by saveTask is
                    // used for the new task's alarm.
                    if (getIntent().hasExtra("id")) {
                        id = getIntent().getLongExtra("id", -1);
                        taskBuilder.id(id);
                        newTaskId = taskRepository.saveTask(taskBuilder.build());
                        // cancel previous scheduled alarm
                        AlarmHelper.cancelAlarm(this, alarmManager, id);

                    } else {
                        taskBuilder.id(-1);
                        newTaskId = taskRepository.saveTask(taskBuilder.build());
                    }
                    // The alarm is set for dueCalendar's time, under the returned id for a new
                    // task and under the intent's id for an edit.
                    if (hasReminder && !getIntent().hasExtra("id")) {
                        AlarmHelper.scheduleAlarm(this, alarmManager, title, description, newTaskId, dueCalendar.getTimeInMillis());
                    } else if (hasReminder && getIntent().hasExtra("id")) {
                        AlarmHelper.scheduleAlarm(this, alarmManager, title, description, id, dueCalendar.getTimeInMillis());
                    }

                    // Broadcasts an app-widget update that carries every WidgetProvider id, so the
                    // widgets redraw with the saved task.
                    Intent intent = new Intent(this, WidgetProvider.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent);
                    // Result code 555 returns the saved title to the calling activity.
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("title", title);
                    setResult(555, resultIntent);

                    // vibrate
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(50);
                    }
                    // Calling overridePendingTransition right after finish replaces the default
                    // exit animation with a fade.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // SHOW ADS
                    if (!PremiumHelper.getInstance().isPremium(getApplicationContext()) && adConfig.showEditInterstitial) {
                        // the interstitial is only shown on every n-th save
                        adManager.showInterstitialAd(this);
                    }
                    return true;
                } else {
                    // Reached when the title and description are both empty. The break then hands
                    // the item to the superclass, whose result is returned.
                    showSnackbar(getResources().getString(R.string.textMissing));
                }
                break;

            // Respond to a click on the "Record" menu option
            case R.id.recordButton:
                startVoiceInput();
                return true;

            // Up navigation goes to the parent activity declared for this screen and drops unsaved
            // edits, with the same fade as save.
            case android.R.id.home:
                // Leave the editor
                NavUtils.navigateUpFromSameTask(this);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final boolean hasRepeatSettings() {
        // Returns true as soon as any repeat input is present: a selected weekday, a non-empty
        // count field or any month-day option. Presence is judged by text length, so "0" counts.
        // The result drives save checks, whether counts are written, the summary label, and
        // whether onTouch handles repeatTextView.
        if (!selectedDaysList.isEmpty()) {
            return true;
        }
        if (repeatHoursEditText.getText().toString().length() > 0) {
            return true;
        }

        if (repeatDaysEditText.getText().toString().length() > 0) {
            return true;
        }

        if (repeatWeeksEditText.getText().toString().length() > 0) {
            return true;
        }

        if (repeatMonthsEditText.getText().toString().length() > 0) {
            return true;
        }

        if (yearsEditText.getText().toString().length() > 0) {
            return true;
        }

        if (repeatOptionList.contains("first_day_of_month")) {
            return true;
        }

        if (repeatOptionList.contains("middle_day_of_month")) {
            return true;
        }

        return repeatOptionList.contains("last_day_of_month");
    }

    @Override
    public final void onBackPressed() {
        // Applies the same fade as save and up navigation after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void showDatePicker() {
        // Seeds the picker from dueCalendar, creating it from the current time when it is absent.
        // After the first opening, dueCalendar is non-null even if the user cancels. Both branches
        // copy year, month and day; only the new-task branch also refreshes dueHour and dueMinute.
        if (getIntent().hasExtra("id")) {

            if (dueCalendar == null) {
                dueCalendar = Calendar.getInstance(); // Start with current date/time
            }

            dueYear = dueCalendar.get(Calendar.YEAR);
            dueMonth = dueCalendar.get(Calendar.MONTH);
            dueDay = dueCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            if (dueCalendar == null) {
                dueCalendar = Calendar.getInstance(); // Start with current date/time
            }
            dueYear = dueCalendar.get(Calendar.YEAR);
            dueMonth = dueCalendar.get(Calendar.MONTH);
            dueDay = dueCalendar.get(Calendar.DAY_OF_MONTH);
            dueHour = dueCalendar.get(Calendar.HOUR_OF_DAY);
            dueMinute = dueCalendar.get(Calendar.MINUTE);
        }

        // Calendar and DatePickerDialog both use zero-based months, so dueMonth passes through
        // unchanged. The chosen date goes to DateSetListener(this, 0), and a cancel goes to
        // CancelListener(this, 2).
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, ThemeHelper.getPickerTheme(this), new DateSetListener(this, 0),
                dueYear, dueMonth, dueDay);
        datePickerDialog.setOnCancelListener(new CancelListener(this, 2));
        // The week starts on Monday only when the user preference is on and the platform is
        // Lollipop or newer, where DatePicker offers setFirstDayOfWeek.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && PreferencesUtils.getBooleanSharedPreferencesByResourceKey(getApplicationContext(), R.string.keyWeekStartMonday, false)) {
            datePickerDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        }

        // Back cancels the picker and runs the cancel listener, but a tap outside it does not
        // close the picker.
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);

        datePickerDialog.show();
    }

    public final void applyDarkModeTextColor(EditText repeatDaysEditText) {
        // Recolors only in dark mode, as read from the myAppPrefs store; otherwise the layout's
        // color stays. Despite the parameter name, it is applied to all five count fields.
        boolean isDarkMode = getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.settings_key_dark_mode), false);
        if (isDarkMode) {
            repeatDaysEditText.setTextColor(ThemeAttributes.resolveThemeValue(this, R.attr.customTextColor));
        }
    }

    public final void updateDueDateLabel() {
        // Writes the formatted date and time of dueCalendar into the due date view; with no
        // calendar, the view keeps its current text.
        if (dueCalendar != null) {
            if (dueCalendar != null) {
                dueDateTextView.setText(DateAndTimeUtils.getFormattedDateAndTime(this, new Date(dueCalendar.getTimeInMillis())));
            }
        }
    }

    //method to show selected image
    public final void showImage(String imagePath) {
        // imageDeleted is cleared first, so a newly chosen attachment cancels an earlier removal.
        imageDeleted = false;

        try {
            String targetImagePath = imagePath;
            // A PDF is previewed through the image path returned by FileUtils.getPdfPreviewPath,
            // while the PDF's own path stays in imagePath for saving and opening.
            if (imagePath.toLowerCase().endsWith(".pdf")) {
                targetImagePath = FileUtils.getPdfPreviewPath(getApplicationContext(), imagePath);
            }

            File imgFile = new File(targetImagePath);

            // Picasso applies rounded corners of 7 dp and a 1 dp dark-gray border as it loads; the
            // placeholder shows until loading finishes.
            RoundedTransformationBuilder options = new RoundedTransformationBuilder();
            options.borderColor(ColorStateList.valueOf(getResources().getColor(R.color.grayDark)));
            options.borderWidthDp(1.0F);
            options.cornerRadiusDp(7.0F);
            options.oval(false);
            Transformation transformation = options.build();


            RequestCreator request = Picasso.get().load(imgFile);
            request.transform(transformation);
            request.placeholder(R.drawable.image_not_found);
            request.into(imageView);

            imageView.setVisibility(View.VISIBLE);
            deleteImageTextView.setVisibility(View.VISIBLE);
            attachmentTextView.setVisibility(View.GONE);
            // The preview may take at most the screen height in dp divided by 1.75. For example, a
            // 1920-pixel screen at density 3 is 640 dp, so the cap is (int) 365.7 = 365 dp.
            float dpHeight = displayMetrics.heightPixels / getResources().getDisplayMetrics().density;
            int maxHeight = (int) (dpHeight / 1.75);
            imageLayout.setMaxHeightDp(maxHeight);
            if (getWindowManager()
                    .getDefaultDisplay()
                    .getRotation() != Surface.ROTATION_0) {
                imageView.setImageResource(R.drawable.dummy);
            }


        } catch (Exception e) {
            // Any failure in this block, such as a null path, hides the preview and clears
            // this.imagePath, so a broken attachment is not saved.
            Log.e("my", "Could not set image " + e.getMessage());
            imageView.setVisibility(View.GONE);
            deleteImageTextView.setVisibility(View.GONE);
            attachmentTextView.setVisibility(View.VISIBLE);
            this.imagePath = "";
        }
    }

    @Override
    public final void onResume() {
        // Recomputes the preview height cap on every resume with the same 1.75 divisor as
        // showImage, using the displayMetrics filled in onCreate.
        float dpHeight = displayMetrics.heightPixels / getResources().getDisplayMetrics().density;
        int maxHeight = (int) (dpHeight / 1.75);
        imageLayout.setMaxHeightDp(maxHeight);
        // SHOW OR HIDE AD VIEW, DEPENDING WHETHER THE USER PAID OR NOT
        if (!PremiumHelper.getInstance().isPremium(getApplicationContext()) && adConfig.editBannerAd) {
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }


        try {
            String appPackage = getPackageName();


            // Speech is set up on every resume with the package name. startSpeechRecognizer relies
            // on this instance, and onDestroy shuts it down.
            Speech.init(this, appPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public final void updateRepeatSummary() {
        // Builds the repeat label in a fixed order: weekdays in selection order, then the hours,
        // days, weeks, months and years counts, then the first, middle and last day of month.
        List<String> summaryParts = new ArrayList<>();

        // selected days of week
        if (!selectedDaysList.isEmpty()) {
            // Names come from dayNames by Calendar day number. With selectedDaysList [2, 6], the
            // names for Monday and Friday are added in that order.
            Stream.of(selectedDaysList)
                    .forEach(dayNumber -> summaryParts.add(dayNames.get(dayNumber)));
        }

        if (repeatHoursEditText.getText().length() > 0) {
            summaryParts.add(formatRepeatValue(repeatHoursEditText, R.string.hours, R.string.hour));
        }

        if (repeatDaysEditText.getText().length() > 0) {
            summaryParts.add(formatRepeatValue(repeatDaysEditText, R.string.days, R.string.day));
        }

        if (repeatWeeksEditText.getText().length() > 0) {
            summaryParts.add(formatRepeatValue(repeatWeeksEditText, R.string.weeks, R.string.week));
        }

        if (repeatMonthsEditText.getText().length() > 0) {
            summaryParts.add(formatRepeatValue(repeatMonthsEditText, R.string.months, R.string.month));
        }

        if (yearsEditText.getText().length() > 0) {
            summaryParts.add(formatRepeatValue(yearsEditText, R.string.years, R.string.year));
        }

        if (repeatOptionList.contains("first_day_of_month")) {
            summaryParts.add(getString(R.string.first_day_of_month));
        }

        if (repeatOptionList.contains("middle_day_of_month")) {
            summaryParts.add(getString(R.string.middle_of_month));
        }

        if (repeatOptionList.contains("last_day_of_month")) {
            summaryParts.add(getString(R.string.last_day_of_month));
        }

        // join the filtered parts with ", "
        Iterator iterator = Stream.of(summaryParts).filter(part -> !part.isEmpty()).iterator();
        // Parts are joined with ", ", adding the separator only once the builder already holds
        // text, so [a, b, c] gives "a, b, c". Empty parts were dropped by the filter above.
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            CharSequence part = (CharSequence) iterator.next();
            builder.append(builder.length() > 0 ? ", " : "");
            builder.append(part);
        }
        String joinedSummary = builder.toString();

        // The label and its icon follow hasRepeatSettings rather than the joined text. The
        // no-repeat string and repeat icon appear only when nothing is set; otherwise the summary
        // shows with a close icon.
        if (hasRepeatSettings()) {
            repeatTextView.setText(joinedSummary);
            repeatTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.close_text_color, 0, 0, 0);
        } else {
            repeatTextView.setText(getString(R.string.noRepeat));
            repeatTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.repeat_text_color, 0, 0, 0);
        }
    }

    public final void highlightDayButton(TextView dayButton) {
        // Marks a button as selected by coloring it with the theme's text color in dark mode, or
        // its light primary color otherwise. The reset in onTouch sets customTextColor back.
        dayButton.setTextColor(ThemeAttributes.resolveThemeValue(this,
                getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE)
                        .getBoolean(getString(R.string.settings_key_dark_mode), false)
                        ? R.attr.customTextColor
                        : R.attr.customPrimaryColorLight));
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Handles taps on the left compound drawable of the two views that show a clear icon.
        // Returning true consumes the ACTION_DOWN; returning false lets onClick handle the tap
        // instead.
        if (v == dueDateTextView) {
            if (hasDueDate && event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                // A touch counts as on the icon when its screen x is at most the view's left edge
                // plus the drawable width. With a left edge of 32 and a width of 48, x 70 clears
                // the date and x 100 opens the picker.
                final float x = event.getRawX();
                // Gets the textView's left border
                final int textViewLeftBorder = dueDateTextView.getLeft();
                // Get width of the drawable
                final int drawableEndWidth = dueDateTextView.getCompoundDrawables()[0].getBounds().width();
                // Check if the click point is within the drawable
                if (x <= textViewLeftBorder + drawableEndWidth) {
                    // Clearing the date also unchecks the reminder, because save refuses a
                    // reminder without dueCalendar.
                    dueDateTextView.setText(getResources().getString(R.string.noDueDate));
                    dueCalendar = null;
                    dueDateRemoved = true;
                    hasDueDate = false;
                    dueDateTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_time, 0, 0, 0);
                    if (reminderSwitch.isChecked()) {
                        reminderSwitch.setChecked(false);
                    }
                } else {
                    showDatePicker();
                }
                return true;
            }
        } else if (v == repeatTextView && hasRepeatSettings()) {
            // Only reached when some repeat setting exists; otherwise false is returned and the
            // click opens the dialog.
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                final float x = event.getRawX();
                // Gets the textView's left border
                final int textViewLeftBorder = repeatTextView.getLeft();
                // Get width of the drawable
                final int drawableEndWidth = repeatTextView.getCompoundDrawables()[0].getBounds().width();
                // Check if the click point is within the drawable
                if (x <= textViewLeftBorder + drawableEndWidth) {
                    // Clearing resets every repeat input, recolors the weekday buttons to the
                    // normal text color and rebuilds the summary, after which hasRepeatSettings is
                    // false.
                    selectedDaysList.clear();
                    repeatOptionList.clear();
                    repeatHoursEditText.setText("");
                    repeatDaysEditText.setText("");
                    repeatWeeksEditText.setText("");
                    repeatMonthsEditText.setText("");
                    yearsEditText.setText("");
                    for (TextView dayButton : new TextView[]{mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton}) {
                        dayButton.setTextColor(ThemeAttributes.resolveThemeValue(this, R.attr.customTextColor));
                    }
                    updateRepeatSummary();
                    repeatTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.repeat_text_color, 0, 0, 0);
                    // Disable reminder switch if no date is set.
                    if (!hasDueDate && reminderSwitch.isChecked()) {
                        reminderSwitch.setChecked(false);
                    }
                } else {
                    // A tap on the summary text, away from the icon, reopens the repeat dialog
                    // with its current inputs.
                    repeatDialogHelper.getDialog().show();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Mirrors the title field into the action bar on every edit; this watcher is attached only
        // to titleEditText.
        try {
            SpannableString spanString = new SpannableString(titleEditText.getText().toString());
            getSupportActionBar().setTitle(spanString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Routes results by the codes used when requesting: 1 for storage and camera from onClick,
        // and 2 for audio from startVoiceInput. Each request object exists only after its request
        // was made, hence the null checks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (storagePermissionRequest != null && requestCode == 1) {
            storagePermissionRequest.handleResult(requestCode, permissions, grantResults);
        }
        if (audioPermissionRequest != null && requestCode == 2) {
            audioPermissionRequest.handleResult(requestCode, permissions, grantResults);
        }
    }
}
