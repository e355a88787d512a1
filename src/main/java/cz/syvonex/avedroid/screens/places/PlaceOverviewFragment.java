/*
 * Overview page for one place. When its activity is created, it first asks the listener for
 * initialization, which is expected to call onInitialize with the place. It then wires its buttons
 * and fills the views through onRefresh. The read button opens the data reading dialog for this
 * place alone, the device data button opens another screen, and the other buttons send command
 * names to the listener so the host switches pages.
 */
package cz.syvonex.avedroid.screens.places;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.DataReadingDialog;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.ReadStatus;
import cz.syvonex.avedroid.screens.deviceData.DeviceDataActivity;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaceOverviewFragment extends Fragment implements IFragment {

    private FragmentListener listener;
    private Place place;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.place_overview_fragment, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Runs before the onRefresh call at the end so that place is set by the time the views are
        // filled. Without a listener, place stays null and the refresh ends in its catch.
        if(listener != null){
            listener.onFragmentReady(this);
        }

        final Activity activity = getActivity();

        getView().findViewById(R.id.read_device_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Place> places = new ArrayList<>();
                places.add(place);
                // The dialog takes a list, so the single place is wrapped. The dismiss listener
                // runs however the dialog closes, then marks the place as assigned to the device
                // server and redraws.
                DataReadingDialog.show(activity, places, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        place.ReadRequestStatus = ReadStatus.ASSIGNED_TO_DEVICE_SERVER.getValue();
                        onRefresh();
                    }
                });
            }
        });

        getView().findViewById(R.id.show_device_data_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment, while the slide animation is applied on the host
                // activity.
                PlaceOverviewFragment.this.startActivity(new Intent(activity, DeviceDataActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        getView().findViewById(R.id.call_statistics_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this screen the listener is PlaceDetailActivity, whose onCommand moves the
                // pager to the matching page; the call has no effect if that page was not added.
                listener.onCommand("showCallStatistics");
            }
        });

        getView().findViewById(R.id.battery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommand("showBatteryStatus");
            }
        });
        getView().findViewById(R.id.time_windows_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommand("showTimeWindows");
            }
        });

        getView().findViewById(R.id.actual_values_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCommand("showActualValues");
            }
        });
        onRefresh();
    }

    @Override
    public void onRefresh() {
        FragmentActivity activity = getActivity();
        // Returns early when detached, because every view is looked up through the activity.
        if(activity == null) return;

        // Any exception, for example from a null place or a missing view, is printed and the
        // remaining updates are skipped.
        try {
            ReadStatus rs = place.getReadStatus();
            final ImageView imageView = activity.findViewById(R.id.imageView);
            imageView.setImageResource(ReadStatus.getImage(rs));
            activity.findViewById(R.id.battery_button).setVisibility(
                    place.HasBattery ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.time_windows_button).setVisibility(
                    place.HasTimeWindows ? View.VISIBLE : View.GONE);

            final DateExtensions dateExtensions = new DateExtensions();
            // The title has three lines: region, place id, then read description.
            final String title = String.format("%s\n%s\n%s",
                    place.Region, place.PlaceId, place.ReadDescription);

            // Maps each text view id to its text so that one loop fills them all.
            final Map<Integer, String> data = new HashMap<Integer, String>(){
                {
                    put(R.id.place_overview_title, title);
                    put(R.id.place_overview_device_type, place.DeviceType);
                    put(R.id.place_overview_device_serial_number, place.DeviceSerialNumber);
                    put(R.id.place_overview_group, place.Group);
                    put(R.id.place_overview_reading_category, place.ReadingCategory);
                    put(R.id.place_overview_connection_method, place.ConnectionMethod);
                    put(R.id.place_overview_note, place.Note);
                    put(R.id.place_overview_last_data, dateExtensions.toShortDateTimeString(place.LastData));
                    put(R.id.place_overview_address,
                            String.format("%s\n%s", place.PlaceStreet, place.PlaceCity));
                }
            };

            for(Integer key : data.keySet()){
                ((TextView)activity.findViewById(key)).setText(data.get(key));
            }

            // The note row is shown only when Note is neither null nor empty.
            activity.findViewById(R.id.place_overview_note_row)
                    .setVisibility(!TextUtils.isEmpty(place.Note) ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialize(AveRestApi serverApi, Place place){
        // Only stores the shared Place; drawing happens in onRefresh.
        this.place = place;
    }

    @Override
    public int getTitle() {
        return R.string.place_overview_fragment_title;
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }
}
