/*
 * Bridges the speech library's callbacks to the editor's record dialog and fields. Start-of-speech
 * and volume changes are ignored, so only the text callbacks change anything.
 */
package voice;

import com.brisavan.todoreminderpro.EditActivity;

import net.gotev.speech.SpeechDelegate;

import java.util.List;

/**
 * Shows what the recogniser hears in the record dialog and keeps the final text for "apply".
 */
public final class SpeechResultListener implements SpeechDelegate {
    public final EditActivity activity;

    public SpeechResultListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartOfSpeech() {
    }

    @Override
    public void onSpeechRmsChanged(float value) {
    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        // Partial results may hold several candidates, and they are joined with single spaces; an
        // empty list shows as blank text.
        activity.speechResultTextView.setText(String.join(" ", results));
    }

    @Override
    public void onSpeechResult(String result) {
        // Stored on the editor before it is displayed; a later final result overwrites the earlier
        // one.
        activity.updateTimeText = result;
        activity.speechResultTextView.setText(result);
    }
}
