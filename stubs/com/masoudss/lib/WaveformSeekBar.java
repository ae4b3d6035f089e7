// Stand-in for the waveform seek bar library (com.github.massoudss:waveformSeekBar), which no
// registry serves: a seek bar that draws the sample as bars, the played part darker, and reports
// the user's drags.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveformSeekBar extends View {
    public interface OnProgressChanged {
        void onProgressChanged(WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] sample = new int[0];
    private float maxProgress = 100;
    private float progress;
    private OnProgressChanged onProgressChanged;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSample(int[] sample) {
        this.sample = sample;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
        if (onProgressChanged != null) {
            onProgressChanged.onProgressChanged(this, progress, false);
        }
    }

    public void setOnProgressChanged(OnProgressChanged onProgressChanged) {
        this.onProgressChanged = onProgressChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = 1;
        for (int value : sample) {
            max = Math.max(max, value);
        }
        float barWidth = (float) getWidth() / Math.max(1, sample.length);
        float played = maxProgress > 0 ? progress / maxProgress * getWidth() : 0;
        for (int i = 0; i < sample.length; i++) {
            float left = i * barWidth;
            float height = getHeight() * sample[i] / (float) max;
            paint.setColor(left < played ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawRect(left + barWidth * 0.2f, (getHeight() - height) / 2, left + barWidth * 0.8f, (getHeight() + height) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        progress = Math.max(0, Math.min(1, event.getX() / Math.max(1, getWidth()))) * maxProgress;
        invalidate();
        if (onProgressChanged != null) {
            onProgressChanged.onProgressChanged(this, progress, true);
        }
        return true;
    }
}
