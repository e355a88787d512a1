/*
 * Shows the current values for one place as a list sorted by Address, reloaded from the server on
 * every refresh. The host first supplies the API and place through onInitialize and a listener
 * through setFragmentListener. onActivityCreated then reports readiness and binds the list view.
 * onRefresh fetches the values asynchronously, hands them to updateUi and shows the host's
 * progress bar until a reply arrives.
 */
package cz.syvonex.avedroid.screens.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.actualValues.ActualValue;
import cz.syvonex.avedroid.models.actualValues.ActualValues;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.deviceData.ActualValuesListAdapter;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;

import java.util.Comparator;

public class ActualValuesFragment extends Fragment implements IFragment {

    private Place place;
    ListView listView;
    private FragmentListener listener;
    private AveRestApi serverApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.actual_values_fragment, container, false);
    }

    @Override
    public void onInitialize(AveRestApi serverApi, Place place) {
        this.serverApi = serverApi;
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is told the fragment is ready only if setFragmentListener ran before this
        // point; a listener set later gets no such call.
        if (listener != null)
            listener.onFragmentReady(this);

        // Summary button listener
        getView().findViewById(R.id.show_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button sends only the command string "showSummary"; the listener decides
                // what that does.
                listener.onCommand("showSummary");
            }
        });

        // updateUi writes to this field, so it must be bound before the first result arrives.
        listView = getView().findViewById(R.id.listView);
    }

    @Override
    public void onRefresh() {
        // Needs listener, serverApi and place to be set beforehand; both callback branches hide
        // the progress bar, so it does not stay up after a reply.
        listener.showProgressBar();
        serverApi.getActualValuesAsync(place.Id, getActivity(), new RestApi.Callback<ActualValues>() {
            @Override
            public void success(ActualValues values) {
                updateUi(values);
                listener.hideProgressBars();
            }

            @Override
            public void failure(Exception ex) {
                ex.printStackTrace();
                listener.hideProgressBars();
            }
        });
    }

    private void updateUi(ActualValues values) {

        // A null result leaves whatever adapter the list already shows.
        if (values==null)
            return;

        try {
            // Populate list of values
            ActualValuesListAdapter adapter = new ActualValuesListAdapter(getActivity(), values.getItems());
            // Rows are ordered by Address through its compareTo; a null Address throws inside the
            // comparator, the catch below absorbs it, and the list keeps its previous rows.
            adapter.sort(new Comparator<ActualValue>() {
                @Override
                public int compare(ActualValue a, ActualValue b) {
                    return a.Address.compareTo(b.Address);
                }
            });

            // Each refresh installs a new adapter, so the previous rows are replaced, not merged.
            listView.setAdapter(adapter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitle() {
        return R.string.actual_values_fragment_title;
    }
}
