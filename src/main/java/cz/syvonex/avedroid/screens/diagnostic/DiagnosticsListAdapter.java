/*
 * Renders each server as a row showing its name, three colored usage bars, and a background that
 * marks the server as offline or selected. The row also has an icon that toggles selection when
 * tapped. The adapter shares its list object with DiagnosticsActivity and locks it in getView and
 * in the click handler, because the activity replaces the list's contents under the same lock. A
 * toggle sets itemToAnimate to the server id and swaps the icon through setImageResource.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;
import cz.syvonex.avedroid.services.ChartColors;

import java.util.ArrayList;

/**
 * Click on image selects or deselect server
 *
 */
public class DiagnosticsListAdapter extends AnimatedArrayAdapter<Server> {

    /**
     * Same list instance passed to the superclass, kept here for locking and direct indexing.
     */
    private final ArrayList<Server> servers;

    public DiagnosticsListAdapter(Context context, ArrayList<Server> servers) {
        super(context, R.layout.diagnostic_list, servers);
        this.servers = servers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /**
         * Lock servers before accessing it!
         */
        synchronized (servers) {
            // A fresh row is inflated on every call and convertView is ignored, so nothing carries
            // over from a recycled row.
            Server data = servers.get(position);

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater
                    .inflate(R.layout.diagnostic_list, parent, false);

            // 3. Get label view from the rowView
            final TextView labelView = rowView.findViewById(R.id.diagnostic_list_label);

            // 4. Set the text for textView
            labelView.setText(data.name);

            // Each bar gets the raw percentage as its progress and a color from that value's alert
            // level.
            setProgressBar(rowView, R.id.progressBar_ram, data.memoryUsage);
            setProgressBar(rowView, R.id.progressBar_disk, data.diskUsage);
            setProgressBar(rowView, R.id.progressBar_cpu, data.cpuUsage);

            // 5. Set background to silver if item is offline
            if (!data.online)
                rowView.setBackgroundColor(ChartColors.SILVER);

            // 6. Change background if item is selected, overrides color for online/offline
            if (data.isSelected)
                rowView.setBackgroundColor(selectedItemColor);

            // Change icon of Selected
            ImageView imageView = rowView.findViewById(R.id.diagnostic_list_image);
            updateItemImage(data, imageView);

            // Click event listener
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position is stored in the icon's tag and read back at click time to
                    // look the server up again under the lock.
                    int itemNumber = (Integer) view.getTag();
                    synchronized (servers) {
                        final Server data = servers.get(itemNumber);
                        // For an index outside the list, get throws rather than returning null, so
                        // this check only catches a null entry.
                        if (data == null)
                            return;

                        // Only the flag and the icon change here; the selected background color
                        // appears the next time getView draws the row.
                        data.isSelected = !data.isSelected;

                        // itemToAnimate, a field of AnimatedArrayAdapter, is set to this server's
                        // id before the icon is swapped.
                        itemToAnimate = data.id;
                        updateItemImage(data, (ImageView) view);
                    }
                }
            });

            return rowView;
        }
    }

    private void setProgressBar(View rowView, int id, int value) {
        ProgressBar progressBar = rowView.findViewById(id);
        int color;
        // CPU is judged at four times its value, e.g. 20% CPU gets the color for 80% while the bar
        // still shows 20.
        if (id == R.id.progressBar_cpu)
            color = ChartColors.getAlertColorFor(value * 4);
        else
            color = ChartColors.getAlertColorFor(value);
        // SRC_IN tints the bar drawable with the alert color.
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(value);
    }

    private void updateItemImage(Server data, ImageView imageView) {
        // Change icon to the selected icon, if selected
        int imageId = data.getImageResource();
        // The selected icon replaces the server's own image while the server is selected.
        imageId = data.isSelected ? R.drawable.ic_item_selected : imageId;

        setImageResource(imageView, imageId, data.id);
    }
}
