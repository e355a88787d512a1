// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    /**
     * The colour for the given index; the colours repeat when there are fewer of them.
     */
    int getColor(int index);

    void setValueFormatter(ValueFormatter formatter);

    void setValueTextSize(float size);

    void setValueTypeface(Typeface typeface);
}
