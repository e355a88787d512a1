package cz.syvonex.avedroid.services;

import android.widget.AbsListView;

/**
 * Tells once when the end of a list comes into view, and again only after the list has grown
 * or reset() has run.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface OnEndReachedListener {
        void onEndReached();
    }

    private OnEndReachedListener onEndReachedListener;
    private int countAtLastEnd = -1;

    public void setOnEndReachedListener(OnEndReachedListener onEndReachedListener) {
        this.onEndReachedListener = onEndReachedListener;
    }

    public void reset() {
        countAtLastEnd = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount)
            return;

        if (totalItemCount > countAtLastEnd) {
            countAtLastEnd = totalItemCount;
            if (onEndReachedListener != null)
                onEndReachedListener.onEndReached();
        }
    }
}
