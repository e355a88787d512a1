/*
 * Shows the result of the last reading of one place: status texts and four timestamps.
 * onActivityCreated wires the summary button and shows an empty LastReadingInfo. onRefresh fetches
 * the real one asynchronously and passes it to updateUi, which writes each value into its
 * TextView. onInitialize must run before onRefresh, since it supplies serverApi and place.
 */
package cz.syvonex.avedroid.screens.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.LastReadingInfo;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.DateExtensions;
import cz.syvonex.avedroid.services.RestApi;

import java.util.HashMap;
import java.util.Map;

public class LastReadingInfoFragment extends Fragment implements IFragment
{
    private FragmentListener listener;
    private AveRestApi serverApi;
    private Place place;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.last_reading_fragment, container, false);
    }

    public void onInitialize(AveRestApi serverApi, Place place)
    {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (listener != null)
            listener.onFragmentReady(this);

        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onCommand("showSummary");
            }
        });

        // display empty reading info
        updateUi(new LastReadingInfo());
    }

    @Override
    public void onRefresh()
    {
        listener.showProgressBar();

        // Both callback branches hide the progress bar shown above; on failure the fields keep
        // their previous values.
        serverApi.getLastReadingInfoAsync(place.Id, getActivity(), new RestApi.Callback<LastReadingInfo>()
        {
            @Override
            public void success(LastReadingInfo info)
            {
                updateUi(info);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception e)
            {
                e.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi(final LastReadingInfo info)
    {
        // Nothing is shown for a null result or once the fragment has no activity.
        if (info == null) return;

        final FragmentActivity activity = getActivity();

        if (activity == null) return;

        try
        {
            // Only the four timestamps are formatted, through toShortDateTimeString; the other
            // values are shown as they arrive.
            final DateExtensions dateExtensions = new DateExtensions();

            Map<Integer, String> m = new HashMap<Integer, String>()
            {
                {
                    put(R.id.result, info.result);
                    put(R.id.errorText, info.errorText);
                    put(R.id.usedConnection, info.usedConnection);
                    put(R.id.schedulerName, info.schedulerName);
                    put(R.id.schedulerTime, dateExtensions.toShortDateTimeString(info.schedulerTime));
                    put(R.id.lastDataTimestamp, dateExtensions.toShortDateTimeString(info.lastDataTimestamp));
                    put(R.id.lastReadingTimestamp, dateExtensions.toShortDateTimeString(info.lastReadingTimestamp));
                    put(R.id.manualReadingTime, dateExtensions.toShortDateTimeString(info.manualReadingTime));
                }
            };

            // Each id is cast to TextView with no null check; an exception stops the loop and is
            // printed below.
            for (int id : m.keySet())
                ((TextView)activity.findViewById(id)).setText(m.get(id));

            // The error view is hidden when errorText is null or empty, so it takes no space when
            // there is no error.
            activity.findViewById(R.id.errorText).setVisibility(TextUtils.isEmpty(info.errorText) ? View.GONE : View.VISIBLE);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFragmentListener(FragmentListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getTitle()
    {
        return R.string.last_reading_fragment_title;
    }
}
