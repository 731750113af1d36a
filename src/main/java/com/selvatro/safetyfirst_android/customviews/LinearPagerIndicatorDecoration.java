/*
 * Draws a pager-style row of short line segments over a horizontal RecyclerView, one per adapter
 * item, and highlights the segment of the first visible item. While the list is being swiped, the
 * highlight is split between that item and the next, in proportion to how far the item has
 * scrolled off to the left. onDrawOver draws every segment in the inactive colour first and then
 * the highlight on top, both through the one shared Paint whose colour each draw method resets.
 * getItemOffsets reserves space under every item, and the layout manager must be a
 * LinearLayoutManager because it is cast to one.
 */
package com.selvatro.safetyfirst_android.customviews;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class LinearPagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Density comes from the system resources rather than from the view's context, and it turns
     * each dp constant below into pixels.
     */
    private final static float DP = Resources.getSystem().getDisplayMetrics().density;
    /**
     * The same height sets both the bottom offset in getItemOffsets and the vertical centre of the
     * indicator line.
     */
    private final int mIndicatorHeight = (int) (16 * DP);

    private final float mIndicatorStrokeWidth = 4 * DP;

    private final float mIndicatorItemLength = 4 * DP;
    private final float mIndicatorItemPadding = 8 * DP;

    private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint;

    public LinearPagerIndicatorDecoration() {
        // Stroke style with round caps makes each segment a 4dp line with rounded ends, which
        // reach half the stroke width past each endpoint.
        mPaint = new Paint();
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }


    /**
     * ARGB colours; the 0x66 alpha makes the inactive colour partly transparent.
     */
    private int colorActive = 0xFFF0D223;
    private int colorInactive = 0x66FF9800;
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        final int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        final float totalLength = mIndicatorItemLength * itemCount;
        // Math.max stops an empty adapter from producing a negative gap; for example, 3 items give
        // 3*4dp + 2*8dp = 28dp, centred at (width - 28dp) / 2.
        final float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        final float indicatorTotalWidth = totalLength + paddingBetweenItems;
        final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // place the indicator near the bottom of the view
        final float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F - 120;




        // Inactive segments go first so the active strokes paint over them.
        drawInactiveIndicators(canvas, indicatorStartX, indicatorPosY, itemCount);

        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        final int activePosition = layoutManager.findFirstVisibleItemPosition();
        // With no laid-out child there is nothing to highlight, so only the inactive row stays.
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left  = activeChild.getLeft();
        int width = activeChild.getWidth();

        // progress: 0 when the first visible item is fully shown, approaching 1 as it scrolls off to the left
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        // For example, left = -270 and width = 1080 give 0.25, which the accelerate-decelerate
        // curve eases to about 0.146.
        drawHighlights(canvas, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);

    }

    /**
     * Segments start at indicatorStartX and step by length plus padding (12dp).
     */
    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(colorInactive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw the line for every item
            c.drawLine(start, indicatorPosY, start + mIndicatorItemLength, indicatorPosY, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(colorActive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // Exactly zero means the item is aligned, so one whole segment is drawn at its slot.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            c.drawLine(highlightStart, indicatorPosY,
                    highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
        } else {
            // The current segment loses partialLength from its left end and the next segment gains
            // the same amount, so the highlighted total stays one segment long; at progress 0.5,
            // 2dp remain on each.
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            // calculate partial highlight
            float partialLength = mIndicatorItemLength * progress;

            // draw the cut off highlight
            c.drawLine(highlightStart + partialLength, indicatorPosY,
                    highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);

            // draw the highlight overlapping to the next item as well
            if (highlightPosition < itemCount - 1) {
                // For the last item there is no next slot, so only the shrinking part is drawn.
                highlightStart += itemWidth;
                c.drawLine(highlightStart, indicatorPosY,
                        highlightStart + partialLength, indicatorPosY, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom inset: indicator height plus 10 pixels.
        outRect.bottom = mIndicatorHeight + 10;
    }
}
