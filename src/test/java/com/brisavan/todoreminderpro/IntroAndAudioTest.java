/*
 * Robolectric tests for two flows: the first-run intro that MainActivity launches, and the audio
 * player screen. The intro test takes the intent MainActivity starts and builds IntroActivity from
 * it. It then checks that finishing the intro stops a second MainActivity from starting it again.
 * The audio tests seed the Robolectric media shadows with a fake duration or a load error for
 * files in the app's files directory, then drive AudioPlayerActivity through its AudioMediaPlayer
 * fields. AppState.reset runs before each test.
 */
package com.brisavan.todoreminderpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IntroAndAudioTest {
    private Context context;

    @Before
    public void setUp() {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals text exactly;
     * returns null when none matches, so a caller that clicks it fails with a
     * NullPointerException.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        // The instanceof check sits in the loop condition, so a plain View skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theFirstRunShowsTheIntroUntilItIsDone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first run MainActivity starts IntroActivity; that recorded intent is reused to
        // build the intro.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // Running pending main-looper work first lets the intro finish its setup before the
        // buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.permissionButton).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        button(activity.getWindow().getDecorView(), "Done").performClick();

        assertTrue(activity.isFinishing());
        // Finishing the intro must persist hasSeenIntro in "myAppPrefs"; that flag is what keeps
        // the next MainActivity from launching it again.
        assertTrue(context.getSharedPreferences("myAppPrefs", 0).getBoolean("hasSeenIntro", false));
        // Queued starts are cleared so the null check below sees only what the second MainActivity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theAudioPlayerPlaysTheGivenFileAndPauses() throws Exception {
        File note = new File(context.getFilesDir(), "note.m4a");
        note.createNewFile();
        // Both shadows need the duration: the metadata retriever and the media player each get
        // 65000 ms, which is 65 s and shows as "1:05".
        ShadowMediaMetadataRetriever.addMetadata(note.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));

        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(context, AudioPlayerActivity.class).putExtra("audioFilePath", note.getPath())).setup().get();
        // Idling lets the player's prepare and start callbacks run, after which it should already
        // be playing.
        shadowOf(Looper.getMainLooper()).idle();

        AudioMediaPlayer view = player.audioMediaPlayer;
        assertEquals("1:05", view.durationTextView.getText().toString());
        assertTrue(view.mediaPlayer.isPlaying());
        view.playPauseImageView.performClick();
        assertFalse(view.mediaPlayer.isPlaying());
        assertTrue(view.paused);

        // Closed mid-playback, the player is freed and its progress loop ends.
        view.playPauseImageView.performClick();
        // The second click leads to a dialog; dismissing it and idling runs the close path whose
        // results are checked next.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // END is the shadow state after release(), and the handler check shows no progress update
        // remains queued.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(view.mediaPlayer)).getState());
        assertFalse(view.handler.hasCallbacks(view.progressRunnable));

        // A file that can't be decoded leaves the player stopped instead of failing at start().
        File broken = new File(context.getFilesDir(), "broken.m4a");
        broken.createNewFile();
        // addException makes setDataSource throw for this path. The ASSERT behaviour makes any
        // call in an invalid state throw, so a start() after the failed load would fail the test.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        AudioPlayerActivity brokenPlayer = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(context, AudioPlayerActivity.class).putExtra("audioFilePath", broken.getPath())).setup().get();
        assertFalse(brokenPlayer.audioMediaPlayer.mediaPlayer.isPlaying());
    }
}
