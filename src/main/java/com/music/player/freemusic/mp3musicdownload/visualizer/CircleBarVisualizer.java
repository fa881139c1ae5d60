package com.music.player.freemusic.mp3musicdownload.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of an audio session as bars standing out from a circle in the middle of the
 * view. setPlayer attaches it to a session (this needs the RECORD_AUDIO permission) and release
 * frees the Visualizer again.
 */
public class CircleBarVisualizer extends View {
    // At most this many bars around the circle
    private static final int MAX_BARS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] bytes;

    public CircleBarVisualizer(Context context) {
        this(context, null);
    }

    public CircleBarVisualizer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Starts capturing the waveform of audioSessionId, replacing any session attached before.
     * Throws a RuntimeException when the Visualizer can not be created, for example without the
     * permission.
     */
    public void setPlayer(int audioSessionId) {
        release();
        visualizer = new Visualizer(audioSessionId);
        int[] captureSizeRange = Visualizer.getCaptureSizeRange();
        visualizer.setCaptureSize(captureSizeRange != null ? captureSizeRange[1] : 1024);
        // Half the highest rate the device allows, in milliHertz; 10 Hz if it reports none
        int maxRate = Visualizer.getMaxCaptureRate();
        int rate = maxRate > 0 ? maxRate / 2 : 10000;
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, rate, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight());
        // Bars start just outside the album art disc and reach the view edge at full volume
        float radius = size * 0.33f;
        float maxLength = size / 2f - radius;
        int step = Math.max(1, bytes.length / MAX_BARS);
        for (int i = 0; i < bytes.length; i += step) {
            // Waveform samples are unsigned 8-bit values centred on 128
            float magnitude = Math.abs((bytes[i] & 0xFF) - 128) / 128f;
            float length = maxLength * magnitude;
            double angle = 2 * Math.PI * i / bytes.length;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(centerX + radius * cos, centerY + radius * sin,
                    centerX + (radius + length) * cos, centerY + (radius + length) * sin, paint);
        }
    }
}
