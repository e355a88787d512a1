/*
 * Builds one row per read request, showing title, place id and device type. While data is being
 * read the row shows a percentage with a progress bar, otherwise the status description. Every
 * access to the shared request list happens under a lock on that list, so a row or click beyond
 * its current end is handled instead of indexing out of range. Tapping the icon toggles the
 * request's selection and sets itemToAnimate to an id derived from its Guid.
 */
package cz.syvonex.avedroid.screens.reading;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.ReadRequest;
import cz.syvonex.avedroid.models.reading.ReadStatus;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.ArrayList;

public class ReadingListAdapter extends AnimatedArrayAdapter<ReadRequest>
{
    private final ArrayList<ReadRequest> readRequests;

    public ReadingListAdapter(Context context, ArrayList<ReadRequest> readRequests)
    {
        super(context, R.layout.reading_list, readRequests);

        this.readRequests = readRequests;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ReadRequest request;

        synchronized(readRequests)
        {
            // If the list is shorter than the requested position, an empty ReadRequest fills the
            // row instead of throwing.
            if(readRequests.size() <= position)
            {
                request = new ReadRequest();
            }
            else
            {
                request = readRequests.get(position);
            }
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reading_list, parent, false);

        TextView title = view.findViewById(R.id.title);
        title.setText(request.Title);

        TextView subtitle = view.findViewById(R.id.subtitle);
        subtitle.setText(request.PlaceId);

        TextView deviceTitle = view.findViewById(R.id.device);
        deviceTitle.setText(request.DeviceType);

        ReadStatus readStatus = request.getReadStatus();

        int progressBarVisibility = View.GONE;
        String progressTitle = request.StatusDescription;

        // Only the reading status shows the bar; e.g. a Progress of 42 shows the text 42% beside
        // the bar.
        if(readStatus == ReadStatus.DATA_READING)
        {
            progressBarVisibility = View.VISIBLE;
            progressTitle = String.format("%d%%", request.Progress);
        }

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(progressBarVisibility);
        progressBar.setProgress(request.Progress);

        TextView progress = view.findViewById(R.id.progress);
        progress.setText(progressTitle);

        if(request.isSelected)
            view.setBackgroundColor(selectedItemColor);

        ImageView imageView = view.findViewById(R.id.image);

        // Prvotně zobrazuji stav, kliknutím se ikona změní na check (vybráno);
        // další kliknutí opět zobrazí stav - přepínání mezi těmito ikonami.

        updateItemImage(request, imageView);
        imageView.setTag(position);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                synchronized(readRequests)
                {
                    int position = (Integer)view.getTag();

                    // The list may have shrunk since this row was drawn, so a stale tag position
                    // is ignored.
                    if(readRequests.size() <= position)
                        return;

                    ReadRequest request = readRequests.get(position);

                    if(request == null)
                        return;

                    request.isSelected = !request.isSelected;
                    itemToAnimate = getRequestIdentification(request);

                    updateItemImage(request, (ImageView)view);
                }
            }
        });

        return view;
    }

    private int getRequestIdentification(ReadRequest request)
    {
        // Null, or a request without a Guid, gets -1; otherwise the Guid's hash code is used both
        // as itemToAnimate and as the id passed to setImageResource.
        if(request == null)
            return -1;

        if(TextUtils.isEmpty(request.Guid))
            return -1;

        return request.Guid.hashCode();
    }

    private void updateItemImage(ReadRequest item, ImageView imageView)
    {
        ReadStatus readStatus = item.getReadStatus();
        int imageId = ReadStatus.getImage(readStatus);

        // Selection replaces the status icon with the check icon; deselecting brings the status
        // icon back.
        if(item.isSelected)
            imageId = R.drawable.ic_item_selected;

        setImageResource(imageView, imageId, getRequestIdentification(item));
    }
}
