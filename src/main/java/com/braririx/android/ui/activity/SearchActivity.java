/*
 * Searches tracks, artists and users for the text typed into one field and shows the three result
 * lists on swipeable pages kept in step with a category indicator. Text changes are debounced by
 * 500 ms. runSearch then skips a query equal to the last one, cancels any running SearchTask and
 * puts all three pages into loading until results arrive. Launch extras can preselect the artists
 * or users page and run a search at once, in which case the keyboard stays closed.
 */
package com.braririx.android.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;
import com.braririx.android.api.task.SearchTask;
import com.braririx.android.adapter2.ArrayPagerAdapter;
import com.braririx.android.ui.search.SearchResultFragment;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.ExploreIndicatorView;
import com.braririx.android.util.SystemBars;

public class SearchActivity extends BaseActivity {

    // views
    private EditText searchEditText;
    private ExploreIndicatorView indicatorView;
    private ViewPager viewPager;

    // running search
    private SearchTask searchTask;

    // fragments of the tracks, artists and users pages; the pager puts those it restored in their
    // place
    private final SearchResultFragment[] fragments = {new SearchResultFragment(), new SearchResultFragment(), new SearchResultFragment()};

    /**
     * Last query handed to runSearch. It starts empty, so empty text does nothing until a
     * non-empty query has been searched.
     */
    private String query = "";

    private void runSearch(String queryString) {
        // do not search for same string on change listener update
        if (query.equals(queryString)) return;

        // dispatch empty search if there's no query
        if (TextUtils.isEmpty(queryString)) {
            // Resetting the stored query lets retyping the previous text search again; passing
            // null to each page clears its list.
            query = "";
            // clear fragments
            fragments[0].showTracks(null);
            fragments[2].showUsers(null);
            fragments[1].showArtists(null);
            return;
        }

        // The query is stored before the task starts, so a delayed watcher check for the same text
        // returns early at the equality check above.
        query = queryString;

        // cancel current search
        if (searchTask != null) searchTask.cancel(true);

        // show loading state
        fragments[2].showLoading();
        fragments[1].showLoading();
        fragments[0].showLoading();

        // init a new search
        searchTask = new SearchTask(this, queryString, results -> {
            // A null result leaves all three pages in their loading state.
            if (results == null) return;

            // populate result modules
            fragments[1].showArtists(results.artists);
            fragments[2].showUsers(results.users);
            fragments[0].showTracks(results.tracks);
        });
        searchTask.execute();
    }

    /**
     * setText fires the text watcher, but its delayed check finds the query already stored by the
     * runSearch below and returns early, so the search runs once, right away.
     */
    private void searchArtists(String queryString) {
        viewPager.setCurrentItem(1);
        searchEditText.setText(queryString);
        runSearch(queryString);
    }

    private void searchUsers(String queryString) {
        viewPager.setCurrentItem(2);
        searchEditText.setText(queryString);
        runSearch(queryString);
    }

    @Override
    public void initViews() {
        super.initViews();

        searchEditText = findViewById(R.id.search_edit_text);
        indicatorView = findViewById(R.id.search_indicator_view);
        viewPager = findViewById(R.id.search_view_pager);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_search;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        String query = getIntent().getStringExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY");
        String queryType = getIntent().getStringExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE");

        // setup text changed listener
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text at this change is compared with the text 500 ms later, and only a match
                // searches. Typing "a" then "ab" within that window posts two checks: the first
                // compares "a" with "ab" and drops, the second sees "ab" twice and runs.
                final String previousQuery = searchEditText.getText().toString();
                new Handler().postDelayed(
                        () -> {
                            String latestQuery = searchEditText.getText().toString();
                            if (previousQuery.equals(latestQuery)) runSearch(latestQuery);
                        },
                        500
                );
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // set up view pager and indicator view
        viewPager.setAdapter(new ArrayPagerAdapter(this, getSupportFragmentManager(), fragments));
        String[] categories = getResources().getStringArray(R.array.search_categories);
        indicatorView.setCategories(categories);
        indicatorView.setTint(ContextCompat.getColor(this, R.color.black));
        indicatorView.setHandleTextViewAlpha(true);
        // Indicator taps move the pager, and the page change listener below moves the indicator
        // back, so the two stay in step both ways.
        indicatorView.setOnPageChangeListener(category -> viewPager.setCurrentItem(category));
        indicatorView.refresh();
        // Keeps up to that many pages alive on each side of the current one, so off-screen result
        // pages stay attached while results are pushed into them.
        viewPager.setOffscreenPageLimit(categories.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // call index selected callback immediately
                indicatorView.setSelectedCategoryIndex(position);

                // call scroll to index immediately
                indicatorView.scrollToIndex(position);
            }
        });

        // The keyboard opens unless the intent asks for an artist or user search and also supplies
        // a query; any other type value, or none, ignores the query extra.
        boolean showKeyboard = true;

        if (queryType != null) {
            if (queryType.equals("artist")) {
                // The page switches even without a query, so the user lands on the artists page
                // with the keyboard up.
                viewPager.setCurrentItem(1);
                if (query == null) {
                    showKeyboard = true;
                } else {
                    searchArtists(query);
                    showKeyboard = false;
                }
            } else if (queryType.equals("user")) {
                viewPager.setCurrentItem(2);
                if (query == null) {
                    showKeyboard = true;
                } else {
                    searchUsers(query);
                    showKeyboard = false;
                }
            }
        }

        if (showKeyboard) {
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks the input method to show the keyboard even though focus was
            // requested from code rather than by a touch.
            if (imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
