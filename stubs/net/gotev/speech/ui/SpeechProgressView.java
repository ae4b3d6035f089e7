// Stand-in for gotev's speech library (net.gotev:speech): the view that shows the recogniser
// listening; here a plain view.
package net.gotev.speech.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {
    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
