/*
 * Shows the current values of one place as a list sorted by address. onCreateView creates the
 * items list and hands that same list to the adapter, so onRefresh only has to refill it.
 * onInitialize must supply the API and place before onActivityCreated, because that method calls
 * onRefresh, which reads both. A failure while applying the response is routed to the same error
 * path as a failed request.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.actualValues.ActualValue;
import cz.syvonex.avedroid.models.actualValues.ActualValues;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;
import java.util.Comparator;

public class ActualValuesFragment extends ListFragment implements IFragment
{
    private AveRestApi serverApi;
    private Place place;
    private FragmentListener listener;
    /**
     * Shared with the adapter: clearing and refilling this list changes what the adapter shows.
     */
    ArrayList<ActualValue> items;

    public ActualValuesFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        items = new ArrayList<>();
        ListAdapter adapter = new ActualValuesListAdapter(inflater.getContext(), items);
        setListAdapter(adapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The listener is optional; without one the fragment still loads its data.
        if (listener != null) listener.onFragmentReady(this);
        onRefresh();
    }

    public void onInitialize(AveRestApi serverApi, Place place)
    {
        this.serverApi = serverApi;
        this.place = place;
    }

    public void onRefresh()
    {
        // Needs an attached activity, since getActivity() is read directly. Hiding the list shows
        // the ListFragment progress indicator until a response arrives.
        setEmptyText(getActivity().getString(R.string.actual_values_fragment_no_data_here));
        setListShownNoAnimation(false);
        serverApi.getActualValuesAsync(place.Id, getActivity(), new RestApi.Callback<ActualValues>() {
            @Override
            public void success(final ActualValues actualValues) {
                // Any exception here, such as a null item list or a null Address during sorting,
                // is passed to failure() below so the user sees an error message.
                try {
                    items.clear();
                    items.addAll(actualValues.getItems());

                    ActualValuesListAdapter adapter = (ActualValuesListAdapter)getListAdapter();
                    // Rows are ordered by the natural compareTo of Address, ascending.
                    adapter.sort(new Comparator<ActualValue>() {
                        @Override
                        public int compare(ActualValue x, ActualValue y) {
                            return x.Address.compareTo(y.Address);
                        }
                    });

                    // The list is shown again only after it has been refilled and sorted.
                    setListShownNoAnimation(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    failure(ex);
                }
            }

            @Override
            public void failure(Exception ex) {
                // A page whose view is gone (the screen was closed meanwhile) shows nothing.
                if (getView() == null) return;
                // The list is shown again so the empty text replaces the progress indicator, then
                // a message box gives the exception message.
                setListShownNoAnimation(true);
                FragmentActivity activity = getActivity();
                String title = activity.getString(R.string.actual_values_fragment_error_loading_values);
                MessageBox.show(activity, title, ex.getMessage());
            }
        });
    }

    public void setFragmentListener(FragmentListener fragmentListener) { listener = fragmentListener; }

    public int getTitle()
    {
        return R.string.actual_values_fragment_title;
    }
}
