package cz.syvonex.avedroid.screens.places;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import cz.syvonex.avedroid.R;

/**
 * Chart marker that shows the highlighted entry's value. It is rounded to digitCount decimals,
 * uses thousands separators and has suffix appended.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    public int digitCount=0;
    public String suffix = "";


    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.marker_value);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // digitCount and suffix are read at each redraw, so changes to them take effect on the
        // next highlight.
        tvContent.setText(Utils.formatNumber(e.getVal(),digitCount, true) + suffix);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}
