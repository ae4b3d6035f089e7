/*
 * A compound view that plays one audio file through a play/pause button, a waveform seek bar and a
 * duration label. The constructor reads a size attribute, inflates the layout and sizes the wave
 * area. setAudioFilePath then stores the path, shows the file's length read from its metadata and
 * prepares the player. play either prepares and starts afresh or resumes after a pause. In both
 * cases it posts progressRunnable on the shared handler to move the seek bar every 100 ms, and
 * pausing, stopping and detaching remove those posts. The MediaPlayer is created once and released
 * when the view leaves the window.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.masoudss.lib.WaveformSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Play/pause control with a waveform seek bar and the duration of a voice note.
 */
public class AudioMediaPlayer extends LinearLayout {

    public final Context context;

    /**
     * Created once in the constructor and reused: prepare resets it before each new data source,
     * and onDetachedFromWindow releases it.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Position in milliseconds that play applies right after start and then clears; zero or
     * negative values are ignored.
     */
    public int pendingSeekPosition;

    /**
     * True only between a pause from the button and the next play or stopPlayback; it tells play
     * to resume instead of preparing the file again.
     */
    public boolean paused = false;

    /**
     * Told when playback reaches the end, before the view resets the player; may be null.
     */
    public OnCompleteListener completeListener;

    public interface OnCompleteListener {
        void onComplete();
    }

    public final ImageView playPauseImageView;

    public final WaveformSeekBar waveformSeekBar;

    public final TextView durationTextView;

    /**
     * Drives the progress loop on the constructing thread's looper; every removal uses
     * removeCallbacksAndMessages(null), which drops all pending posts, including the loop.
     */
    public final Handler handler = new Handler();

    /**
     * Set through setAudioFilePath; play throws IllegalStateException while it is null or empty.
     */
    public String audioFilePath;

    /**
     * Picks the wider wave area, the match-parent width and the large icon set.
     */
    public final boolean large;

    public AudioMediaPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        int itemSize = 0;

        int[] attrsArray = R.styleable.AudioMediaPlayer;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsArray);
        // Index 0 of the AudioMediaPlayer styleable; a missing attribute gives 0, the default
        // size.
        itemSize = typedArray.getInt(0, 0);
        // 1 selects the large size
        large = itemSize == 1;
        typedArray.recycle();

        // Inflating through the app theme wrapper styles the inflated children with ThemeHelper's
        // theme rather than the host context's.
        Context materialWrapper = new ContextThemeWrapper(context, ThemeHelper.getAppTheme(context));
        LayoutInflater.from(materialWrapper).inflate(R.layout.audio_media_player, this, true);

        RelativeLayout waveLayout = findViewById(R.id.waveLayout);

        // maximum width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The large width is 70% of the screen width in dp; e.g. 1080 px at density 2.625 gives
        // 1080 * 0.7 / 2.625 = 288 dp.
        int screenWidthDp = (int) (displayMetrics.widthPixels * 0.7f / displayMetrics.density);

        // Define the default and large size in dp
        int defaultWidthDp = 175;
        int defaultHeightDp = 27;

        int largeWidthDp = screenWidthDp;
        int largeHeightDp = 30;

        // Set the size based on the selected item size
        float widthInDp = large ? largeWidthDp : defaultWidthDp;
        float heightInDp = large ? largeHeightDp : defaultHeightDp;

        // Convert dimensions to pixels using DisplayMetrics
        float widthInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                widthInDp,
                getResources().getDisplayMetrics()
        );
        // applyDimension multiplies dp by density, so the default 175 x 27 dp become 459 x 70 px
        // at density 2.625 after the casts below truncate.
        float heightInPixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightInDp,
                getResources().getDisplayMetrics()
        );

        // Update the layout parameters
        waveLayout.getLayoutParams().width = (int) widthInPixels;
        waveLayout.getLayoutParams().height = (int) heightInPixels;

        // Editing the existing params object does not start a new layout by itself, so
        // requestLayout makes the new size take effect.
        waveLayout.requestLayout();

        // Large players fill the parent's width so the wide wave area has room; the default size
        // wraps its content.
        LayoutParams mainlayoutParams = large ?
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT) :
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setLayoutParams(mainlayoutParams);

        playPauseImageView = findViewById(R.id.playPauseImageView);
        waveformSeekBar = findViewById(R.id.waveformSeekBar);
        durationTextView = findViewById(R.id.voiceNoteDurationTextView);
        playPauseImageView.setImageResource(getPlayIcon());

        mediaPlayer = new MediaPlayer();

        // added placeholder audio waves
        // users may want to calculate it from audio
        int[] sample = {1, 5, 8, 7, 8, 9, 7, 6, 4, 3, 4, 5, 6, 8, 5, 4, 3, 1, 0};
        waveformSeekBar.setSample(sample);

        // Only user drags seek; progress is used directly as a millisecond position because
        // prepare sets the maximum to the duration in milliseconds.
        waveformSeekBar.setOnProgressChanged((seekBar, progress, fromUser) -> {
            if (fromUser && mediaPlayer != null) {
                mediaPlayer.seekTo((int) progress);
            }
        });

        // When not playing, play starts or resumes; otherwise the player pauses, paused is set so
        // the next play resumes without re-preparing, and the progress loop is removed.
        playPauseImageView.setOnClickListener(view -> {
            if (view == playPauseImageView) {
                if (!mediaPlayer.isPlaying()) {
                    play();
                } else {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        paused = true;
                        playPauseImageView.setImageResource(getPlayIcon());
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
        });
    }

    /**
     * Each icon getter picks the large or regular drawable from the size read in the constructor.
     */
    private int getPlayIcon() {
        if (large) {
            return R.drawable.play_text_color_large;
        } else {
            return R.drawable.play_text_color;
        }
    }

    private int getPauseIcon() {
        if (large) {
            return R.drawable.pause_text_color_large;
        } else {
            return R.drawable.pause_text_color;
        }
    }

    private int getStopIcon() {
        if (large) {
            return R.drawable.stop_text_color_large;
        } else {
            return R.drawable.stop_text_color;
        }
    }

    /**
     * Prepare the player without playback; false when the file can't be opened or decoded
     */
    public final boolean prepare() {
        try {
            mediaPlayer.reset(); // reset MediaPlayer to clear previous data
            mediaPlayer.setDataSource(this.getContext(), Uri.parse(audioFilePath));
            mediaPlayer.prepare();
            // With the maximum set to the duration in milliseconds, seek bar progress and player
            // positions share one scale.
            waveformSeekBar.setMaxProgress(mediaPlayer.getDuration());

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Starts playback
     */
    public final void play() {
        // An empty path throws, a missing file only shows a toast, and an existing file either
        // starts afresh or resumes.
        if (!TextUtils.isEmpty(audioFilePath)) {

            // Check if file exists
            if (new File(audioFilePath).exists()) {
                // A fresh start re-prepares the file, which resets the player to position 0; a
                // resume keeps the paused position.
                if (!paused) {
                    if (!prepare()) {
                        return;
                    }
                    // The first progress tick runs 100 ms later and then reschedules itself.
                    handler.postDelayed(progressRunnable, 100);
                    mediaPlayer.start();
                    // The pending seek is applied once and cleared, so later fresh starts begin at
                    // 0.
                    if (pendingSeekPosition > 0) {
                        mediaPlayer.seekTo(pendingSeekPosition);
                        pendingSeekPosition = 0;
                    }
                    playPauseImageView.setImageResource(getPauseIcon());
                    // At the end the listener is told first, then stopPlayback resets the player,
                    // icon and seek bar, so the next play prepares again.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (completeListener != null) {
                                completeListener.onComplete();
                            }
                            stopPlayback();
                        }
                    });
                } else {
                    mediaPlayer.start();
                    if (pendingSeekPosition > 0) {
                        mediaPlayer.seekTo(pendingSeekPosition);
                        pendingSeekPosition = 0;
                    }
                    playPauseImageView.setImageResource(getPauseIcon());
                    paused = false;
                    handler.postDelayed(progressRunnable, 100);
                }
            } else {
                String notFoundMessage = getResources().getString(R.string.voiceNoteNotFound);
                Toast.makeText(context, notFoundMessage, Toast.LENGTH_SHORT).show();
            }
        } else {
            throw new IllegalStateException("File path is empty. Please use setAudioFilePath()");
        }
    }

    // Moves the waveform along with the playback position
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself even while not playing, so the loop ends only when the
            // handler's posts are removed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                waveformSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Truncates to whole seconds, e.g. 125900 ms gives 125 s, shown as 2:05; minutes are not
     * wrapped into hours, so 3725000 ms shows as 62:05.
     */
    public static String formatDuration(int durationMillis) {
        int seconds = durationMillis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }

    /**
     * Stops playback
     */
    public final void stopPlayback() {
        // stop then reset returns the player to its idle state, and clearing paused makes the next
        // play call prepare before starting.
        if (mediaPlayer != null) {
            playPauseImageView.setImageResource(getPlayIcon());
            mediaPlayer.stop();
            mediaPlayer.reset();
            handler.removeCallbacksAndMessages(null);
            waveformSeekBar.setProgress(0.0f);
            paused = false;
            playPauseImageView.setImageResource(getPlayIcon());
        }
    }

    public void setAudioFilePath(String filePath) {
        this.audioFilePath = filePath;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        String formattedDuration;

        try {
            // The extracted duration is in milliseconds; e.g. 65000 gives 1 minute and 5 seconds,
            // shown as 1:05.
            metaRetriever.setDataSource(filePath);
            // set duration
            int timeSeconds = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int minutes = timeSeconds / 1000 / 60;
            int seconds = timeSeconds / 1000 % 60;
            //Convert into user readable duration
            formattedDuration = String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);

        } catch (Exception e) {
            e.printStackTrace();
            formattedDuration = "0:00";
        } finally {
            try {
                // The retriever is released whether or not reading succeeded.
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        durationTextView.setText(formattedDuration);

        // Preparing here lets the first play start at once; a false result is ignored, since a
        // fresh start in play prepares again anyway.
        prepare();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen holding this view is gone: the progress loop ends and the player is freed.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
