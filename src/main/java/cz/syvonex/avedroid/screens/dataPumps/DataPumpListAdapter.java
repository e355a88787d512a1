/*
 * Builds one list row per data pump, showing its schedule, name with alarm id, type, description,
 * last and next run times, and a status icon. Tapping a row's icon toggles that pump's isSelected
 * and clears the flag on pumps with other ids; getSelectedDataPump reads the result. Date text,
 * the selected color, the animated item and icon setting come from AnimatedArrayAdapter members.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.ArrayList;

public class DataPumpListAdapter extends AnimatedArrayAdapter<DataPump> {

    private final ArrayList<DataPump> dataPumps;

    public DataPumpListAdapter(Context context,
                             ArrayList<DataPump> dataPumps) {
        super(context, R.layout.data_pumps_list, dataPumps);
        this.dataPumps = dataPumps;
    }

    /**
     * Inflates a fresh row on each call and ignores convertView, so no earlier row state needs
     * resetting.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final DataPump dataPump = dataPumps.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.data_pumps_list, parent, false);

        TextView intervalText = rowView.findViewById(R.id.interval);
        // For interval 3 and repeat description "hours", the text is "3x hours".
        intervalText.setText(String.format("%sx %s", dataPump.interval, dataPump.repeatIntervalDescription));

        TextView descriptionText = rowView.findViewById(R.id.description);
        TextView lastExecutionTimeText = rowView.findViewById(R.id.last_execution_time);
        descriptionText.setText(dataPump.description);
        lastExecutionTimeText.setText(dateExtensions.toDateTimeString(dataPump.lastExecutionTime));

        TextView typeDescriptionText = rowView.findViewById(R.id.type_description);
        typeDescriptionText.setText(dataPump.typeDescription);

        String dataPumpName = dataPump.name;
        // With alarms on and alarm id 7, the name "Pump" becomes "Pump (A#7)".
        if (dataPump.alarmOnErrorEnabled)
            dataPumpName += " (A#" + dataPump.alarmIdOnError + ")";

        TextView nameText = rowView.findViewById(R.id.name);
        nameText.setText(dataPumpName);

        TextView nextExecutionTimeText = rowView.findViewById(R.id.next_execution_time);
        nextExecutionTimeText.setText(dateExtensions.toDateTimeString(dataPump.nextExecutionTime));

        View disabledText = rowView.findViewById(R.id.disabled_text);
        // A disabled pump shows the disabled label in place of its description and last run time.
        disabledText.setVisibility(dataPump.enabled ? View.GONE : View.VISIBLE);
        descriptionText.setVisibility(dataPump.enabled ? View.VISIBLE : View.GONE);
        lastExecutionTimeText.setVisibility(dataPump.enabled ? View.VISIBLE : View.GONE);

        ImageView imageView = rowView.findViewById(R.id.image);
        if (dataPump.isSelected)
            rowView.setBackgroundColor(selectedItemColor);

        updateItemImage(dataPump, imageView);
        // The position is stored on the icon and read back in the click handler.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int position = (Integer) v.getTag();
                DataPump selectedItem = dataPumps.get(position);
                if (selectedItem == null)
                    return;

                // The old state is read before the others are cleared, and items are compared by
                // id, so any item sharing the tapped id keeps its flag. Tapping an icon that is
                // already selected deselects it.
                boolean isItemSelected = selectedItem.isSelected;
                for (DataPump item: dataPumps)
                    if (item.id != selectedItem.id)
                        item.isSelected = false;

                selectedItem.isSelected = !isItemSelected;
                itemToAnimate = selectedItem.id;

                updateItemImage(dataPump, (ImageView) v);

            }
        });
        return rowView;
    }

    /**
     * Later checks override earlier ones, so precedence is selected, then disabled, then in error,
     * then the plain icon. For example, a pump that is both disabled and in error shows the
     * disabled icon.
     */
    private void updateItemImage(DataPump dataPump, ImageView imageView) {
        int imageId = R.drawable.ic_data_pump;
        if (dataPump.inError)
            imageId = R.drawable.ic_data_pump_in_error;
        if (!dataPump.enabled)
            imageId = R.drawable.ic_data_pump_disabled;
        if (dataPump.isSelected)
            imageId = R.drawable.ic_item_selected;

        setImageResource(imageView, imageId, dataPump.id);
    }

    /**
     * Returns the first selected pump in list order, or null when none is selected.
     */
    public DataPump getSelectedDataPump() {
        for (DataPump item: dataPumps)
            if (item.isSelected)
                return item;
        return null;
    }
}
