/*
 * Triggers paging in a grid RecyclerView: after each scroll it checks whether the last item is on
 * screen and, unless a load is running or the last page has been reached, calls loadMoreItems.
 * Subclasses supply the loading and last-page state.
 */
package com.eltefen.codebhak.interfaces;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {
    public static final int PAGE_START = 1;
    public static final int PAGE_SIZE = 10;

    @NonNull
    private GridLayoutManager layoutManager;

    public PaginationScrollListener(@NonNull GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Example: with 10 items and 4 visible from position 6, 4 + 6 ≥ 10 fires a load.
            // Position -1 (nothing visible) is excluded, and lists shorter than PAGE_SIZE never
            // trigger a load.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();
    public abstract boolean isLastPage();
    public abstract boolean isLoading();
}
