// Stand-in for MiniEqualizer's EqualizerView (not served by the registry): three bars drawn in onDraw whose
// heights a ValueAnimator moves while a() is in effect; b() stops them at rest height.
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class EqualizerView extends View {
    private static final int BARS = 3;
    private static final float REST_HEIGHT = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private boolean animating;
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /** Starts the bars moving; calling it again while they move changes nothing. */
    public void a() {
        animating = true;
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /** Stops the bars and redraws them at rest height. */
    public void b() {
        animating = false;
        animator.cancel();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator would otherwise keep running, and keep this view, after the row is gone.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float slot = width / (float) (2 * BARS - 1);
        for (int i = 0; i < BARS; i++) {
            float fraction = REST_HEIGHT;
            if (animating) {
                // Each bar runs a third of a cycle behind the one before it.
                fraction = 0.2f + 0.8f * (float) Math.abs(Math.sin(Math.PI * (phase + i / (float) BARS)));
            }
            float x = left + 2 * i * slot;
            canvas.drawRect(x, bottom - fraction * (bottom - top), x + slot, bottom, paint);
        }
    }
}
