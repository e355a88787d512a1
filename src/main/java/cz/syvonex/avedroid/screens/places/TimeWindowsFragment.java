/*
 * Shows a place's call windows and service windows in two lists, each with a "none" label for when
 * it is empty. The host hands over the server API and place through onInitialize and the listener
 * through setFragmentListener. onActivityCreated reports readiness, wires the summary button to
 * the "showSummary" command and fills the views once. onRefresh fetches the place's windows
 * asynchronously and passes them to updateUi, which uses setDynamicHeight to size each list to its
 * rows. onRefresh needs onInitialize and setFragmentListener to have run first.
 */
package cz.syvonex.avedroid.screens.places;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.TimeWindows;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

@SuppressWarnings("ConstantConditions")
public class TimeWindowsFragment extends Fragment implements IFragment {

    /**
     * Set only by onInitialize; onRefresh dereferences it together with place.
     */
    private AveRestApi serverApi;
    private Place place;
    /**
     * Null until setFragmentListener; only the ready notice below checks for null, while the
     * button handler and onRefresh call it directly.
     */
    private FragmentListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_windows_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (listener != null)
            listener.onFragmentReady(this);

        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommand("showSummary");
            }
        });

        // Fills the views from a freshly built TimeWindows before any server data arrives, so
        // labels and lists have a state from the start.
        updateUi(new TimeWindows());
    }

    @Override
    public void onInitialize(AveRestApi serverApi, Place place) {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onRefresh() {
        listener.showProgressBar();

        // On success the lists are rebuilt and the progress bar hidden; on failure the error is
        // only logged and the previous content stays on screen.
        serverApi.getTimeWindowsAsync(place.Id, getActivity(), new RestApi.Callback<TimeWindows>() {

            @Override
            public void success(TimeWindows timeWindows) {
                updateUi(timeWindows);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi(TimeWindows timeWindows) {
        // A null result, or a fragment no longer attached to an activity, leaves the views
        // unchanged.
        if (timeWindows == null)
            return;

        Activity activity = getActivity();
        if(activity == null)
            return;

        // Views are looked up through the activity rather than this fragment's own view; any
        // exception, such as a missing view, is logged and skips the remaining updates.
        try {
            activity.findViewById(R.id.none_call_window).setVisibility(timeWindows.hasCallWindows() ? View.GONE : View.VISIBLE);
            activity.findViewById(R.id.none_service_window).setVisibility(timeWindows.hasServiceWindows() ? View.GONE : View.VISIBLE);

            ListView callWindowListView = activity.findViewById(R.id.call_windows_list_view);
            ListView serviceWindowListView = activity.findViewById(R.id.service_windows_list_view);

            // An adapter is set only when there are windows. With none, the list's adapter is
            // removed, so only the "none" label shows.
            if (timeWindows.hasCallWindows()) {
                TimeWindowListAdapter callWindowListAdapter = new TimeWindowListAdapter(getActivity(), timeWindows.callWindows);
                callWindowListView.setAdapter(callWindowListAdapter);
                setDynamicHeight(callWindowListView);
            } else
                callWindowListView.setAdapter(null);

            if (timeWindows.hasServiceWindows()) {
                TimeWindowListAdapter serviceWindowListAdapter = new TimeWindowListAdapter(getActivity(), timeWindows.serviceWindows);
                serviceWindowListView.setAdapter(serviceWindowListAdapter);
                setDynamicHeight(serviceWindowListView);
            } else
                serviceWindowListView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between them, so
     * every row shows without the list scrolling itself. For example, three 40 px rows and a 2 px
     * divider give 120 + 2 × 2 = 124 px.
     */
    public void setDynamicHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        // Without an adapter the current height is left untouched.
        if (null == adapter) {
            return;
        }
        int listviewElementsheight = 0;
        // Each row is measured at most as wide as the list, so text that wraps there counts with
        // its full height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // measurement.
            View itemlistview = adapter.getView(i, null, lv);
            itemlistview.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
            listviewElementsheight += itemlistview.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = listviewElementsheight + (lv.getDividerHeight() * (adapter.getCount() - 1));
        lv.setLayoutParams(params);
        lv.requestLayout();
    }


    @Override
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitle() {
        return R.string.time_windows_fragment_title;
    }
}
