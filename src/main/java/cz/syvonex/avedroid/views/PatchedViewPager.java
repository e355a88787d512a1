/*
 * Wraps ViewPager's touch handling in a flag: while paging is disabled, both touch methods return
 * false without running the pager's own handling, so drags never move pages, and the pager never
 * takes touches away from its children.
 */
package cz.syvonex.avedroid.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; setCurrentItem still works.
 */
public class PatchedViewPager extends ViewPager {
    /**
     * Paging starts enabled, so the pager behaves as a plain ViewPager until
     * setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public PatchedViewPager(Context context) {
        super(context);
    }

    public PatchedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
