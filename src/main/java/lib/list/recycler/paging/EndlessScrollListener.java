package lib.list.recycler.paging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pages a list as it scrolls. Pages count from 1: the caller records the last page it loaded with
 * setCurrentPage and the number of pages with setTotalCount, and clears the loading mark with
 * setLoading(false) when a fetch ends. When the list is scrolled to within VISIBLE_THRESHOLD items of
 * its end and nothing is loading, the callback gets onLoadMore() while pages are left, the listener
 * marking itself loading first, else onScrollEnd().
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private ScrollCallback callback;

    private boolean loading;
    private int currentPage;
    private int totalPages;

    /**
     * Adds itself as a scroll listener of recyclerView, whose items layoutManager lays out.
     */
    public EndlessScrollListener(Context context, RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = layoutManager.getItemCount();
        if (loading || callback == null || itemCount == 0) return;

        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= itemCount - 1) {
            if (currentPage < totalPages) {
                loading = true;
                callback.onLoadMore();
            } else {
                callback.onScrollEnd();
            }
        }
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setTotalCount(int totalPages) {
        this.totalPages = totalPages;
    }

    public interface ScrollCallback {
        void onLoadMore();

        void onScrollEnd();
    }
}
