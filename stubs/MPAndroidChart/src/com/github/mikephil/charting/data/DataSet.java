// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A data set holding its entries.
 */
public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {

    protected List<T> mYVals;

    public DataSet(List<T> yVals, String label) {
        super(label);
        mYVals = yVals;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }
}
