/*
 * Builds one list row per Scheduler: its name, description, relative and last reading times, the
 * next reading time or a disabled notice, and an icon that toggles the item's selection when
 * tapped. getView reads from the same list the superclass holds. getView and the click handler
 * both pass through updateItemImage, which picks the icon from the enabled and selected flags. A
 * tap flips isSelected and records the item id in itemToAnimate. The row background follows
 * isSelected only the next time getView builds that row.
 */
package cz.syvonex.avedroid.screens.schedulers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.Scheduler;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;
import cz.syvonex.avedroid.services.DateExtensions;

import java.text.DateFormat;
import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class SchedulerListAdapter extends AnimatedArrayAdapter<Scheduler> {
    /**
     * The same list given to the superclass; getView and the click handler index it by position.
     */
    private final ArrayList<Scheduler> schedulers;

    public SchedulerListAdapter(Context context, ArrayList<Scheduler> list) {
        super(context, R.layout.schedulers_list, list);
        schedulers = list;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Scheduler scheduler = schedulers.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call, so the disabled and selected styles set below never
        // carry over to a row drawn for another scheduler.
        convertView = inflater.inflate(R.layout.schedulers_list, parent, false);

        TextView tvName = convertView.findViewById(R.id.scheduler_name);
        TextView tvDescription = convertView.findViewById(R.id.scheduler_description);
        TextView tvRelativeTimeDescription = convertView.findViewById(R.id.scheduler_relative_time);

        tvName.setText(scheduler.name);
        tvDescription.setText(scheduler.description);
        tvRelativeTimeDescription.setText(scheduler.lastReadingRelativeTime);

        // The next reading time uses the device locale's default date and time format, while the
        // last reading time arrives already formatted.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        String lastReadingTimeDescription = scheduler.lastReadingTimeDescription;
        String nextReadingDescription = dateFormat.format(scheduler.nextReadingTime);

        DateExtensions dateExtensions = new DateExtensions();

        // A minimum or maximum date marks a time that is not set, so its text is blanked; for a
        // disabled scheduler the next reading text is replaced below anyway.
        if (dateExtensions.isMinOrMaxDate(scheduler.lastReadingTime)) {
            lastReadingTimeDescription = "";
        }
        if (dateExtensions.isMinOrMaxDate(scheduler.nextReadingTime)) {
            nextReadingDescription = "";
        }

        TextView tvLastReadingTimeDescription = convertView.findViewById(R.id.scheduler_time_description);
        tvLastReadingTimeDescription.setText(lastReadingTimeDescription);

        TextView tvNextReading = convertView.findViewById(R.id.scheduler_next_reading);
        if (scheduler.enabled) {
            tvNextReading.setText(nextReadingDescription);
        } else {
            tvNextReading.setText(R.string.scheduler_is_disabled);
            tvNextReading.setTypeface(null, Typeface.BOLD_ITALIC);
            tvNextReading.setBackgroundColor(Color.parseColor("#f3d9cf"));
        }

        ImageView imageView = convertView.findViewById(R.id.scheduler_image);

        if (scheduler.isSelected) {
            convertView.setBackgroundColor(selectedItemColor);
        }

        updateItemImage(scheduler, imageView);

        // The position is stored on the icon so the click handler can find its scheduler again.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                Scheduler item = schedulers.get(index);

                if (item == null) {
                    return;
                }
                item.isSelected = !item.isSelected;
                itemToAnimate = item.id;

                updateItemImage(item, (ImageView) v);
            }
        });

        return convertView;
    }

    /**
     * Disabled schedulers get the gray icon and enabled ones the colored icon, but selection wins:
     * a disabled, selected item shows ic_item_selected.
     */
    private void updateItemImage(Scheduler item, ImageView imageView) {
        int itemImageRes = item.enabled ? R.drawable.ic_schedulers_enabled : R.drawable.ic_schedulers_gray;

        if (item.isSelected) {
            itemImageRes = R.drawable.ic_item_selected;
        }
        setImageResource(imageView, itemImageRes, item.id);
    }
}
