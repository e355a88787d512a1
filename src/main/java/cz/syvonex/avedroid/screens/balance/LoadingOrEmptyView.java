/*
 * A LinearLayout that inflates its own loading_or_empty_view layout and switches between a
 * progress bar and a no-data view. Both set methods make the whole view visible again, even after
 * hideView.
 */
package cz.syvonex.avedroid.screens.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cz.syvonex.avedroid.R;

public class LoadingOrEmptyView extends LinearLayout {

    /**
     * false means the progress bar is shown, true means the no-data view is shown.
     */
    protected boolean isEmptyLayout = false;

    public LoadingOrEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.loading_or_empty_view, this, true);
    }

    /**
     * The shorter constructors chain to the three-argument one, so the layout is inflated exactly
     * once whichever is used.
     */
    public LoadingOrEmptyView(Context context) {
        this(context, null);
    }

    public LoadingOrEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setEmptyLayout() {
        isEmptyLayout = true;
        updateView();
    }

    public void setLoadingLayout() {
        isEmptyLayout = false;
        updateView();
    }

    public void hideView() {
        setVisibility(GONE);
    }

    protected void updateView() {

        setVisibility(VISIBLE);

        // Exactly one of the progress bar and the no-data view is visible after each update.
        final int progrssBarViewVisibility = (isEmptyLayout ? View.GONE : View.VISIBLE);
        final int noDataViewVisbility = (isEmptyLayout ? View.VISIBLE : View.GONE);

        findViewById(R.id.progressBar).setVisibility(progrssBarViewVisibility);
        findViewById(R.id.no_data).setVisibility(noDataViewVisbility);
    }
}
