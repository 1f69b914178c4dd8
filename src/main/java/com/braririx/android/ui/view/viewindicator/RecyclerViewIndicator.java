/*
 * Draws one dot per adapter item of the attached RecyclerView, filling the dot at currentPosition
 * and outlining the rest. Once scrolling stops, the scroll listener moves currentPosition to the
 * first fully visible item, and the item count is re-read from the adapter at each measure and
 * draw.
 */
package com.braririx.android.ui.view.viewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots for a RecyclerView: one dot per item, the current one filled. The current position
 * follows the list whenever its scrolling settles.
 */
public class RecyclerViewIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private final float spacing = 12 * getResources().getDisplayMetrics().density;

    private RecyclerView recyclerView;
    private int currentPosition;

    /**
     * Positions are read only from a LinearLayoutManager; with any other layout manager, scrolling
     * never moves the dots.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // NO_POSITION, returned when no item is fully visible, leaves the filled dot where
                // it was.
                if (position != RecyclerView.NO_POSITION) {
                    setCurrentPosition(position);
                }
            }
        }
    };

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Detaching from the previous list stops its scrolling from moving these dots.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    private int getCount() {
        return recyclerView != null && recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for one spacing per item in width and one spacing in height: 5 items at
        // density 2 ask for 120 by 24 px, which resolveSize then fits to the parent's spec.
        setMeasuredDimension(resolveSize(Math.round(getCount() * spacing), widthMeasureSpec),
                resolveSize(Math.round(spacing), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Centers the row: width 100, spacing 12 and 3 dots give x = (100 - 36 + 12) / 2 = 38, so
        // the dot centers fall at 38, 50 and 62.
        float x = (getWidth() - count * spacing + spacing) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPosition outside 0..count-1 fills no dot.
            paint.setStyle(i == currentPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
