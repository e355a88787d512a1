/*
 * Builds one row per alarm for the alarm list, showing its text, times and state, and lets the
 * row's icon toggle the alarm's selection. A click flips isSelected and stores the alarm's id in
 * itemToAnimate. It then sends the new icon through the parent's setImageResource, so only that
 * icon animates before the list redraws with the selection background.
 */
package cz.syvonex.avedroid.screens.alarms;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;
import cz.syvonex.avedroid.services.ChartColors;

import java.text.DateFormat;
import java.util.ArrayList;

public class AlarmListAdapter extends AnimatedArrayAdapter<Alarm> {

    private final ArrayList<Alarm> alarms;

    public AlarmListAdapter(Context context, ArrayList<Alarm> items) {
        super(context, R.layout.alarm_list, items);
        this.alarms = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Alarm rowItem;
        // A position past the end of the list renders an empty Alarm instead of throwing.
        if (position >= alarms.size())
            rowItem = new Alarm();
        else
            rowItem = alarms.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.alarm_list, parent, false);

        TextView txtTitle = rowView.findViewById(R.id.alarm_message);
        txtTitle.setText(rowItem.message);

        TextView txtRelativeTime = rowView.findViewById(R.id.alarm_relativeDate);
        txtRelativeTime.setText(rowItem.timeGeneratedRelative);

        ((TextView) rowView.findViewById(R.id.alarm_id)).setText("ID:" + rowItem.alarmID);
        ((TextView) rowView.findViewById(R.id.alarm_device)).setText(rowItem.device);
        TextView tagNameValue = rowView.findViewById(R.id.alarm_variable_value);
        tagNameValue.setText(rowItem.tagName + ": " + rowItem.tagValue);
        ((TextView) rowView.findViewById(R.id.alarm_category)).setText(rowItem.category);
        ((TextView) rowView.findViewById(R.id.alarm_user_note)).setText(rowItem.note + " (" + rowItem.annotationUser + ")");
        // The note line is hidden when there is no note, which also hides the user name shown in
        // parentheses.
        if (TextUtils.isEmpty(rowItem.note))
            rowView.findViewById(R.id.alarm_user_note).setVisibility(View.GONE);

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // The end time appears only for inactive alarms with a real date; active alarms and min or
        // max placeholder dates show "-".
        String terminated = !rowItem.isActive && !dateExtensions.isMinOrMaxDate(rowItem.timeTerminated) ? dateFormat.format(rowItem.timeTerminated) : "-";
        TextView timeGeneratedTerminatedText = rowView.findViewById(R.id.alarm_time_generated_terminated);
        timeGeneratedTerminatedText.setText(String.format("%s / %s", dateFormat.format(rowItem.timeGenerated), terminated));

        // Active alarms get a red bold tag line and bold times.
        if (rowItem.isActive) {
            tagNameValue.setTextColor(ChartColors.RED);
            tagNameValue.setTypeface(null, Typeface.BOLD);
            timeGeneratedTerminatedText.setTypeface(null, Typeface.BOLD);
        }

        if (rowItem.isSelected)
            rowView.setBackgroundColor(selectedItemColor);

        ImageView imageView = rowView.findViewById(R.id.alarm_list_image);
        updateItemImage(rowItem, imageView);
        // The row position is stored on the icon so the click handler can find its alarm.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    int pos = (Integer) view.getTag();
                    Alarm item = alarms.get(pos);

                    if (item == null)
                        return;

                    item.isSelected = !item.isSelected;

                    // Marks this alarm so the next image update animates instead of switching at
                    // once.
                    itemToAnimate = item.id;
                    updateItemImage(item, (ImageView) view);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return rowView;
    }

    private void updateItemImage(Alarm alarm, ImageView imageView) {
        int resourceId = alarm.getAlarmImage();
        // Selected alarms show the selection icon in place of their own alarm image.
        if (alarm.isSelected)
            resourceId = R.drawable.ic_item_selected;
        setImageResource(imageView, resourceId, alarm.id);
    }
}
