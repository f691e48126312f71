/*
 * Draws one sine wave across the view width and fills the area beneath it, but only while showWave
 * is on. Callers drive it through the amplitude and shift setters, and each setter redraws.
 * Animating waveShiftRatio from 0 to 1 moves the wave along by one full length.
 */
package com.galsatra.licai.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A water wave across the whole width, filled below the curve. Its mean line is the middle of the
 * view. amplitudeRatio is the wave height as a fraction of the view height (0.0001 is flat) and
 * waveShiftRatio the horizontal phase, 0..1 being one full wave length (the view width).
 */
public class WaveView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private boolean showWave;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An ARGB colour with a partial alpha byte, so whatever is behind the wave shows through.
        wavePaint.setColor(0x66FFFFFF);
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout; with a zero width the loop below would divide by zero.
        if (!showWave || width == 0) {
            return;
        }
        float amplitude = amplitudeRatio * height;
        float level = height / 2f;
        wavePath.reset();
        // The path starts at the bottom-left corner, so close() returns along the bottom edge and
        // the fill covers everything under the curve.
        wavePath.moveTo(0, height);
        // The curve is sampled every 4 px. The angle runs through one full turn across the width,
        // plus the shift. With a shift of 0, x = width/4 gives sin = 1 and y = level + amplitude,
        // the lowest point, because screen y grows downward.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * ((float) x / width + waveShiftRatio);
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        // A step of 4 can stop short of the width, so the right edge is added explicitly at the
        // angle for x = width.
        wavePath.lineTo(width, level + amplitude * (float) Math.sin(2 * Math.PI * (1 + waveShiftRatio)));
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
