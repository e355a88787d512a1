/*
 * Renders each time window as one row showing day number, weekdays, time of day, duration in
 * minutes, periodicity and an enabled or disabled icon, with the day fields shown only for monthly
 * periodicity.
 */
package cz.syvonex.avedroid.screens.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.TimeWindow;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.ArrayList;

public class TimeWindowListAdapter extends AnimatedArrayAdapter<TimeWindow> {
    /**
     * The same list handed to the superclass; getView reads items from it by position.
     */
    private final ArrayList<TimeWindow> list;

    public TimeWindowListAdapter(Context context, ArrayList<TimeWindow> list) {
        super(context, R.layout.time_windows_list, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TimeWindow item = list.get(position);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view passed in is replaced by a freshly inflated row on each call.
        view = inflater.inflate(R.layout.time_windows_list, parent, false);
        // Integer division by 60 truncates, so 150 seconds shows as 2 minutes and 59 seconds as 0.
        String duration = (item.serviceWindowDurationInSeconds / 60) + " " + context.getString(R.string.time_window_duration_minutes_label);

        TextView textView = view.findViewById(R.id.day);
        textView.setText(Integer.toString(item.dayNumber));

        textView = view.findViewById(R.id.weekdays);
        textView.setText(item.days);

        textView = view.findViewById(R.id.hour);
        textView.setText(Integer.toString(item.hour));

        textView = view.findViewById(R.id.min);
        textView.setText(Integer.toString(item.minute));

        textView = view.findViewById(R.id.sec);
        textView.setText(Integer.toString(item.second));

        textView = view.findViewById(R.id.duration);
        textView.setText(duration);
        // A zero duration hides the label instead of showing zero minutes.
        view.findViewById(R.id.duration).setVisibility(item.serviceWindowDurationInSeconds == 0 ? View.GONE : View.VISIBLE);

        textView = view.findViewById(R.id.period);
        textView.setText(item.periodicity);

        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(item.enabled ? R.drawable.ic_schedulers_enabled : R.drawable.ic_schedulers_gray);

        // Case is ignored, so "Month" also shows the day number and its title; a null periodicity
        // hides them.
        int visibility = "month".equalsIgnoreCase(item.periodicity) ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.day).setVisibility(visibility);
        view.findViewById(R.id.day_title).setVisibility(visibility);

        return view;
    }
}
