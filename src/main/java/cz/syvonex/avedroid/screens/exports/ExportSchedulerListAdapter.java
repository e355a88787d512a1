/*
 * Binds each ExportScheduler to a freshly inflated exports_list row showing name, description and
 * formatted last and next execution times, with disabled and selected states styled. Tapping a
 * row's icon flips that scheduler's isSelected in the shared list, records its Id in the inherited
 * itemToAnimate field and swaps the icon. updateItemImage picks the icon both when a row is bound
 * and on each click.
 */
package cz.syvonex.avedroid.screens.exports;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.exports.ExportScheduler;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;
import cz.syvonex.avedroid.services.DateExtensions;

import java.text.DateFormat;
import java.util.ArrayList;

public class ExportSchedulerListAdapter extends AnimatedArrayAdapter<ExportScheduler> {

    /**
     * The same list handed to the base adapter; getView and the click handler both index it by
     * position.
     */
    private final ArrayList<ExportScheduler> schedulers;

    public ExportSchedulerListAdapter(Context context, ArrayList<ExportScheduler> schedulers) {
        super(context, R.layout.exports_list, schedulers);

        this.schedulers = schedulers;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ExportScheduler scheduler = schedulers.get(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: each call inflates a new row, so styling from a disabled or
        // selected scheduler cannot carry over to another.
        View rowView = inflater.inflate(R.layout.exports_list, parent, false);

        TextView tvName = rowView.findViewById(R.id.export_name);
        tvName.setText(scheduler.Name);

        TextView tvDescription = rowView.findViewById(R.id.export_description);
        tvDescription.setText(scheduler.Description);

        // Both times are formatted first in the default locale's date-time style; a min or max
        // sentinel date then blanks the text, so an unset time shows as empty.
        DateFormat df = DateFormat.getDateTimeInstance();
        String nextExecutionTime = df.format(scheduler.NextExecutionTime);
        String lastExecutionTime = df.format(scheduler.LastExecutionTime);
        DateExtensions dateExtensions = new DateExtensions();
        
        if (dateExtensions.isMinOrMaxDate(scheduler.LastExecutionTime))
            lastExecutionTime = "";

        if (dateExtensions.isMinOrMaxDate(scheduler.NextExecutionTime))
            nextExecutionTime = "";

        TextView tvLastExecution = rowView.findViewById(R.id.export_last_execution_time);
        tvLastExecution.setText(lastExecutionTime);

        TextView tvNextExecution = rowView.findViewById(R.id.export_next_execution_time);

        // A disabled scheduler shows the disabled string instead of its next run time, set bold
        // italic on a tinted background.
        if (scheduler.Enabled) {
            tvNextExecution.setText(nextExecutionTime);
        } else {
            tvNextExecution.setText(R.string.scheduler_is_disabled);
            tvNextExecution.setTypeface(null, Typeface.BOLD_ITALIC);
            tvNextExecution.setBackgroundColor(Color.parseColor("#f3d9cf"));
        }

        ImageView imageView = rowView.findViewById(R.id.export_image);
        if (scheduler.isSelected)
            rowView.setBackgroundColor(selectedItemColor);

        updateItemImage(scheduler, imageView);
        // The row position rides on the icon's tag, so the listener reads which scheduler was
        // tapped.
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                ExportScheduler exportScheduler = schedulers.get(position);
                if (exportScheduler == null) return;

                exportScheduler.isSelected = !exportScheduler.isSelected;
                itemToAnimate = exportScheduler.Id;
                updateItemImage(exportScheduler, (ImageView)v);
            }
        });

        return rowView;
    }

    /**
     * Selected always shows ic_item_selected; otherwise the enabled or disabled drawable is used,
     * and the scheduler Id is passed to the base setImageResource with it.
     */
    private void updateItemImage(ExportScheduler scheduler, ImageView imageView) {
        int imageId = scheduler.Enabled
                ? R.drawable.ic_export_item_enabled : R.drawable.ic_export_item_disabled;

        setImageResource(imageView,
                scheduler.isSelected ? R.drawable.ic_item_selected : imageId, scheduler.Id);
    }
}
