/*
 * Draws one dot per adapter page of a ViewPager and fills in the dot of the selected page.
 * setViewPager attaches a listener to the pager; the listener updates currentPage and redraws.
 * onMeasure and onDraw read the page count from the adapter each time they run. With no pager or
 * no adapter the count is 0, so no dots are drawn and the width is only the padding.
 */
package com.music.player.freemusic.mp3musicdownload.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of the attached ViewPager, with the current page's dot highlighted.
 */
public class ViewPagerIndicator extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp: at density 2 the dot radius is 6 px and each dot slot is 24 px wide.
        radius = 3 * density;
        spacing = 12 * density;
        dotPaint.setColor(Color.argb(110, 255, 255, 255));
        selectedPaint.setColor(Color.WHITE);
    }

    /**
     * Follows pager from now on. initialPage is clamped to the pages the adapter has, as
     * ViewPager.setCurrentItem clamps it.
     */
    public void setViewPager(ViewPager pager, int initialPage) {
        // Detaches from the previous pager so its page changes stop moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        // With 4 pages an initialPage of 9 becomes 3; with no pages min gives -1 and max lifts it
        // to 0.
        currentPage = Math.max(0, Math.min(initialPage, getPageCount() - 1));
        // The width depends on the page count, so a new pager needs a new measure, not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five pages with 24 px slots and no padding ask for 120 px; resolveSize lets the parent's
        // spec cap it.
        int width = (int) (getPageCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // The dots are centred in the view, each in a slot of spacing width
        float startX = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // At width 200 with 5 dots and 24 px slots, startX is (200 - 120) / 2 + 12 = 52, so
            // the dots sit at 52, 76, 100, 124 and 148.
            canvas.drawCircle(startX + i * spacing, centerY, radius, i == currentPage ? selectedPaint : dotPaint);
        }
    }
}
