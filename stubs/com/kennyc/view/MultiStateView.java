/*
 * Stand-in for com.kennyc.view.MultiStateView, which no registry here serves: a FrameLayout that
 * shows the view of its current state. The content view is the layout's own child; the loading,
 * empty and error views are inflated from the layouts named by msv_loadingView, msv_emptyView and
 * msv_errorView. msv_viewState sets the state the layout starts in (content by default). State
 * changes fade the new state's view in unless setAnimateLayoutChanges(false) turns that off.
 */
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, ERROR, EMPTY, LOADING
    }

    private final Map<ViewState, View> views = new EnumMap<>(ViewState.class);
    private ViewState viewState;
    private boolean animateLayoutChanges = true;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        try {
            addStateView(ViewState.LOADING, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
            addStateView(ViewState.EMPTY, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
            addStateView(ViewState.ERROR, a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
            viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        } finally {
            a.recycle();
        }
    }

    private void addStateView(ViewState state, int layoutRes) {
        if (layoutRes == 0) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        views.put(state, view);
        addView(view);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (!views.containsValue(child)) {
            views.put(ViewState.CONTENT, child);
        }
        showState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showState();
    }

    public void setViewState(ViewState state) {
        if (state != viewState) {
            viewState = state;
            showState();
        }
    }

    /** Whether a state's view fades in when the state changes. */
    public void setAnimateLayoutChanges(boolean animate) {
        animateLayoutChanges = animate;
    }

    /** The view shown for a state, or null when the layout gives none. */
    public View getView(ViewState state) {
        return views.get(state);
    }

    private void showState() {
        if (viewState == null) {
            return;
        }
        for (Map.Entry<ViewState, View> entry : views.entrySet()) {
            View view = entry.getValue();
            boolean shown = entry.getKey() == viewState;
            if (shown && animateLayoutChanges && view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.animate().alpha(1f);
            }
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
