/*
 * Shows each ExportFile as a row with its name, type, size in kilobytes and creation time. The
 * adapter keeps the same list reference it hands to the superclass, so items the activity appends
 * show up after notifyDataSetChanged.
 */
package cz.syvonex.avedroid.screens.exports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.exports.ExportFile;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;
import cz.syvonex.avedroid.services.DateExtensions;

import java.text.DateFormat;
import java.util.ArrayList;

public class ExportFileListAdapter extends AnimatedArrayAdapter<ExportFile> {
    private final ArrayList<ExportFile> files;

    public ExportFileListAdapter(Context context, ArrayList<ExportFile> items) {
        super(context, R.layout.export_file, items);
        this.files = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExportFile file = files.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; convertView is not reused.
        View row = inflater.inflate(R.layout.export_file, parent, false);

        TextView name = row.findViewById(R.id.file_name);
        name.setText(file.Name);

        TextView type = row.findViewById(R.id.file_type);
        type.setText(file.Type);

        TextView size = row.findViewById(R.id.file_size);
        size.setText(file.SizeInKb + " kB");

        // The time uses the default date-time style. A minimum or maximum date is shown as an
        // empty cell instead.
        String date = DateFormat.getDateTimeInstance().format(file.Created);
        DateExtensions ext = new DateExtensions();
        if (ext.isMinOrMaxDate(file.Created)) date = "";

        TextView created = row.findViewById(R.id.file_created);
        created.setText(date);

        return row;
    }
}
