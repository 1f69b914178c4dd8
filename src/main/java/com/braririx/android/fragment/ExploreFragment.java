/*
 * Shows a search bar that opens SearchActivity above a ViewPager of category pages, with an
 * ExploreIndicatorView acting as the tab strip. onContentReady syncs both ways: picking a category
 * in the indicator moves the pager, and selecting a pager page moves the indicator's highlight and
 * scroll position. The category labels come from a string-array resource, while the pages come
 * from ExplorePagerAdapter. isAtTop and scrollToTop get the fragment for the current pager
 * position from the adapter's four getters and delegate to it, so they handle positions 0 to 3
 * only.
 */
package com.braririx.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.braririx.android.R;
import com.braririx.android.adapter2.ExplorePagerAdapter;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.ui.fragment.explore.ExploreArtistsFragment;
import com.braririx.android.ui.fragment.explore.ExploreEventsFragment;
import com.braririx.android.ui.fragment.explore.ExplorePostsFragment;
import com.braririx.android.ui.fragment.explore.ExploreSongsFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.SearchActivity;
import com.braririx.android.ui.view.ExploreIndicatorView;

public class ExploreFragment extends BaseFragment {

    private MaterialCardView searchBarCardView;
    private ExploreIndicatorView indicatorView;
    private ViewPager viewPager;

    /**
     * Set only when onContentReady runs to its end, so it stays null after either early return
     * there.
     */
    private ExplorePagerAdapter pagerAdapter;

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        searchBarCardView = view.findViewById(R.id.explore_search_bar_card_view);
        indicatorView = view.findViewById(R.id.explore_indicator_view);
        viewPager = view.findViewById(R.id.explore_view_pager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        final Activity activity = getActivity();
        // Without an activity nothing is set up and pagerAdapter stays null. isAtTop and
        // scrollToTop both check for that.
        if (activity == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchBarCardView.getLayoutParams();
        // Places the card 8 dp below the status bar; for example, a 72 px status bar with
        // dpToPx(8) giving 24 px yields a 96 px top margin. The cast requires the card's parent to
        // be a LinearLayout.
        layoutParams.topMargin = SystemBars.getStatusBarHeight(activity) + DimensionUtils.dpToPx(8);
        searchBarCardView.setLayoutParams(layoutParams);

        searchBarCardView.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity, SearchActivity.class));
        });

        final String[] categories = getCategories();
        // Without a context there are no labels, so the indicator and pager are left unset and
        // pagerAdapter stays null, though the search bar click is already wired.
        if (categories == null) {
            return;
        }

        indicatorView.setCategories(categories);
        indicatorView.setTint(ContextCompat.getColor(activity, android.R.color.white));
        indicatorView.setHandleTextViewAlpha(false);
        // A tap on a category moves the pager, and the pager then fires onPageSelected below,
        // which updates the indicator's selection and scroll.
        indicatorView.setOnPageChangeListener(position -> {
            viewPager.setCurrentItem(position);
        });
        indicatorView.refresh();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 2, for example, highlights the third category and scrolls the
                // indicator to it.
                indicatorView.setSelectedCategoryIndex(position);
                indicatorView.scrollToIndex(position);
            }
        });
        // Keep every category page alive while swiping between them.
        viewPager.setOffscreenPageLimit(categories.length);

        // The child fragment manager holds the page fragments as children of this fragment.
        pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private String[] getCategories() {
        final Context context = getContext();
        return context != null ? context.getResources().getStringArray(R.array.explore_categories) : null;
    }

    public boolean isAtTop() {
        if (viewPager == null || pagerAdapter == null) {
            return false;
        }
        int currentPosition = viewPager.getCurrentItem();
        // Positions 0 to 3 map to posts, songs, artists and events in that order; any other
        // position falls through to false.
        switch (currentPosition) {
            case 0: {
                ExplorePostsFragment fragment = pagerAdapter.getFirstFragment();
                return fragment.isAtTop();
            }
            case 1: {
                ExploreSongsFragment fragment = pagerAdapter.getSecondFragment();
                return fragment.isAtTop();
            }
            case 2: {
                ExploreArtistsFragment fragment = pagerAdapter.getThirdFragment();
                return fragment.isAtTop();
            }
            case 3: {
                ExploreEventsFragment fragment = pagerAdapter.getFourthFragment();
                return fragment.isAtTop();
            }
        }
        return false;
    }

    public void scrollToTop() {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        // Uses the same position mapping; when a getter returns null the call does nothing.
        int currentPosition = viewPager.getCurrentItem();
        switch (currentPosition) {
            case 0: {
                ExplorePostsFragment fragment = pagerAdapter.getFirstFragment();
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                break;
            }
            case 1: {
                ExploreSongsFragment fragment = pagerAdapter.getSecondFragment();
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                break;
            }
            case 2: {
                ExploreArtistsFragment fragment = pagerAdapter.getThirdFragment();
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                break;
            }
            case 3: {
                ExploreEventsFragment fragment = pagerAdapter.getFourthFragment();
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                break;
            }
        }
    }
}
