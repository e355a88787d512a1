/*
 * Renders event log entries as list rows. getView takes the entry at a position from the shared
 * list, inflates a fresh system_events_list row, fills its text and icon, and tints the background
 * by outcome. The constructor decides once whether the host is a DataPumpSummaryActivity, and that
 * flag picks which entry fields fill the source and machine columns.
 */
package cz.syvonex.avedroid.screens.systemEvents;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.eventLog.EventLogEntry;
import cz.syvonex.avedroid.screens.dataPumps.DataPumpSummaryActivity;

import java.util.ArrayList;

public class SystemEventsListAdapter extends ArrayAdapter<EventLogEntry> {
    private final Context context;
    private final ArrayList<EventLogEntry> logEntries;
    /**
     * These are the row background tints. getView applies them in success, warning, failure order,
     * so a later match overwrites an earlier one.
     */
    final int successColor = Color.parseColor("#e9f3cf");
    final int failureColor = Color.parseColor("#f3d9cf");
    final int warningColor = Color.parseColor("#fbf1d9");

    /**
     * True only when the adapter was built with a DataPumpSummaryActivity context. In that case
     * rows show category and data instead of source and machine.
     */
    private boolean parentIsDataPumpSummary;

    public SystemEventsListAdapter(Context context, ArrayList<EventLogEntry> logEntries)
    {
        super(context, R.layout.system_events_list, logEntries);
        this.context = context;
        this.logEntries = logEntries;
        parentIsDataPumpSummary = context instanceof DataPumpSummaryActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EventLogEntry logEntry;
        // The size check and the get run together under the list's lock. A position past the end
        // yields a blank new EventLogEntry instead of an IndexOutOfBoundsException.
        synchronized(logEntries) {
            if (logEntries.size() <= position) {
                logEntry = new EventLogEntry();
            }
            else {
                logEntry = logEntries.get(position);
            }
        }

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.system_events_list, parent, false);

        TextView idView = rowView.findViewById(R.id.event_id);
        idView.setText("ID:" + logEntry.eventId);

        TextView messageView = rowView.findViewById(R.id.event_message);
        messageView.setText(getShortText(logEntry.message));

        if (parentIsDataPumpSummary) {
            TextView sourceView = rowView.findViewById(R.id.event_source);
            sourceView.setText(getShortText(logEntry.category));

            TextView machineView = rowView.findViewById(R.id.event_machine);
            machineView.setText(getShortText(logEntry.data));
        }
        else {
            TextView sourceView = rowView.findViewById(R.id.event_source);
            sourceView.setText(getShortText(logEntry.source));

            TextView machineView = rowView.findViewById(R.id.event_machine);
            machineView.setText(logEntry.machine);
        }

        TextView timeGeneratedView = rowView.findViewById(R.id.event_relative_time);
        timeGeneratedView.setText(logEntry.timeGeneratedRelative);

        ImageView imageView = rowView.findViewById(R.id.event_image);
        imageView.setImageResource(logEntry.getImageByType());

        // An entry that reports several outcomes ends with the last matching tint, so failure
        // beats warning, which beats success. With no match, the row keeps whatever background the
        // layout gives it.
        if (logEntry.isSuccessEvent()) {
            rowView.setBackgroundColor(successColor);
        }

        if (logEntry.isWarningEvent()) {
            rowView.setBackgroundColor(warningColor);
        }

        if (logEntry.isFailureEvent()) {
            rowView.setBackgroundColor(failureColor);
        }

        return rowView;
    }

    private CharSequence getShortText(String text) {
        if (text == null) {
            return "";
        }

        // Texts longer than 50 characters keep their first 49 characters and gain "...". A
        // 60-character message becomes 49 characters plus the dots, 52 in all. Null becomes an
        // empty string.
        int maxLength = 50;
        int length = text.length();
        if (length > maxLength) {
            return text.substring(0, maxLength - 1) + "...";
        }
        else {
            return text;
        }
    }
}
