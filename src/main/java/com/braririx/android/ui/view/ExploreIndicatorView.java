/*
 * Horizontal strip of category labels, each with a dot beneath, in which one item is marked
 * selected by showing its dot. setCategories, setTint and setHandleTextViewAlpha only store
 * values; refresh rebuilds the children from them and selects the first. A tap on an item moves
 * the selection and then passes its position to the page change listener. Callers that drive the
 * selection from outside use setSelectedCategoryIndex and scrollToIndex with indexes from the last
 * rebuild.
 */
package com.braririx.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braririx.android.R;
import com.braririx.android.callback.Callback;

public class ExploreIndicatorView extends LinearLayout {

    // Members /////////////////////////////////////////////////////////////////////////////////////

    private String[] categories = new String[] {};
    /**
     * Views of the selected item, set by a rebuild and replaced by setSelectedCategoryIndex; null
     * before the first rebuild.
     */
    private TextView selectedTextView;
    private CardView selectedCardView;
    /**
     * No-op default, so taps work before a listener is set.
     */
    private Callback<Integer> pageChangeListener = (position) -> { };
    /**
     * When set, unselected labels are dimmed to 40% alpha and the selected one is at full alpha.
     */
    private boolean handleTextViewAlpha = false;
    private int tint = Color.WHITE;

    // Constructor/Lifecycle ///////////////////////////////////////////////////////////////////////

    public ExploreIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Methods /////////////////////////////////////////////////////////////////////////////////////

    private void rebuildIndicators() {
        removeAllViews();

        // Item 0 starts selected: its dot is opaque and the others are hidden. The first label's
        // alpha is left as inflated.
        for (int i = 0; i < categories.length; i++) {
            String category = categories[i];
            LinearLayout indicatorLayout = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.explore_indicator_item_view, null);
            TextView indicatorTextView = indicatorLayout.findViewById(R.id.explore_indicator_item_text_view);
            indicatorTextView.setText(category);
            indicatorTextView.setTextColor(tint);

            CardView indicatorDotCardView = indicatorLayout.findViewById(R.id.explore_indicator_item_selector_card_view);
            indicatorDotCardView.setCardBackgroundColor(tint);

            if (i == 0) {
                indicatorDotCardView.setAlpha(1);
                selectedCardView = indicatorDotCardView;
                selectedTextView = indicatorTextView;
            }
            else {
                if (handleTextViewAlpha) indicatorTextView.setAlpha(.4f);
                indicatorDotCardView.setAlpha(0);
            }

            // Copy of i for the lambda, which can only capture an effectively final local.
            int position = i;

            indicatorLayout.setOnClickListener((onClickView) -> {
                setSelectedCategoryIndex(position);
                pageChangeListener.onResult(position);
            });

            addView(indicatorLayout);
        }
    }

    /**
     * Scrolls only when the direct parent is a HorizontalScrollView, to the child's x offset.
     * index must be below getChildCount().
     */
    public void scrollToIndex(int index) {
        ViewParent parent = getParent();
        if (parent instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) parent;
            scrollView.smoothScrollTo((int) getChildAt(index).getX(), 0);
        }
    }

    public void refresh() {
        rebuildIndicators();
    }

    // Getters/Setters /////////////////////////////////////////////////////////////////////////////

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public void setHandleTextViewAlpha(boolean handleTextViewAlpha) {
        this.handleTextViewAlpha = handleTextViewAlpha;
    }

    public void setOnPageChangeListener(Callback<Integer> pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * The index must be below getChildCount() from the last refresh. The old dot fades to 0 and
     * the new one to 1 over 200 ms; for example, moving from 0 to 2 fades dot 0 out and dot 2 in.
     * The tracked label changes only when handleTextViewAlpha is set.
     */
    public void setSelectedCategoryIndex(int selectedCategoryIndex) {
        if (selectedCardView != null) {
            selectedCardView.animate().alpha(0).setDuration(200).start();
        }

        if (selectedTextView != null) {
            if (handleTextViewAlpha) {
                selectedTextView.animate().alpha(.4f).setDuration(200).start();
                TextView selectedTextView = getChildAt(selectedCategoryIndex).findViewById(R.id.explore_indicator_item_text_view);
                if (selectedTextView != null) {
                    selectedTextView.animate().alpha(1).setDuration(200).start();
                    this.selectedTextView = selectedTextView;
                }
            }
        }

        CardView selectedCardView = getChildAt(selectedCategoryIndex).findViewById(R.id.explore_indicator_item_selector_card_view);
        if (selectedCardView != null) {
            selectedCardView.animate().alpha(1).setDuration(200).start();
            this.selectedCardView = selectedCardView;
        }
    }

    public void setTint(int tintColor) {
        this.tint = tintColor;
    }
}
