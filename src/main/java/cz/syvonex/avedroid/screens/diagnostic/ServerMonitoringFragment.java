/*
 * Shows one server-monitoring line chart for a host that drives it through IServerFragment. The
 * host supplies the API and the server through onInitialize and a listener through
 * setFragmentListener, then calls onRefresh. A refresh reads the data-range spinner, fetches chart
 * data asynchronously, refills the chart-type spinner from the returned types and redraws through
 * ServerMonitoringChartConfiguration. Changing the chart type only redraws from the cached
 * chartData, while changing the range fetches again. The share button stores a snapshot of the
 * layout as a media image and offers it through a send chooser.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.system.ServerMonitoringChartData;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.services.RestApi;

import java.util.ArrayList;

public class ServerMonitoringFragment extends Fragment implements IServerFragment {

    ServerMonitoringChartConfiguration chartConfiguration = new ServerMonitoringChartConfiguration();

    private ServerFragmentListener listener;

    Spinner dataRangeSpinner;
    Spinner chartTypeSpinner;

    ServerMonitoringChartData chartData;
    private Server server;
    private AveRestApi serverApi;

    /**
     * These are static, so the chosen type and range outlive this fragment instance and are
     * applied again to a new one. Both start at index 2.
     */
    static int selectedChartType = 2;
    static int selectedDataRange = 2;
    /**
     * The first onRefresh call only sets this flag and loads nothing; later calls fetch data.
     */
    boolean initialized;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.server_monitoring_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is told the fragment is ready before the spinners are looked up below. A
        // first onRefresh made from that callback only sets the initialized flag, so it never
        // reaches the still-null spinners.
        if (listener != null) listener.onFragmentReady(this);

        View rootView = getView();
        dataRangeSpinner = rootView.findViewById(R.id.data_range_spinner);
        chartTypeSpinner = rootView.findViewById(R.id.chart_type_spinner);

        // Restores the range kept in the static field. Later selections go through the listener
        // set next, and each one triggers a refresh.
        dataRangeSpinner.setSelection(selectedDataRange);
        dataRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        chartTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position is kept in the static field so it is applied again when the spinner
                // is refilled after the next fetch.
                selectedChartType = chartTypeSpinner.getSelectedItemPosition();
                createCharts();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        getView().findViewById(R.id.send_to_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTo();
            }
        });

        final FragmentActivity activity = getActivity();
        // A right swipe on any of these three layouts asks the listener to go back.
        getView().findViewById(R.id.spinner_layout).setOnTouchListener(new OnSwipeTouchListener(activity) {
            public void onSwipeRight() {
                listener.onBackPressed();
            }
        });
        getView().findViewById(R.id.button_layout).setOnTouchListener(new OnSwipeTouchListener(activity) {
            public void onSwipeRight() {
                listener.onBackPressed();
            }
        });
        getView().findViewById(R.id.last_value_layout).setOnTouchListener(new OnSwipeTouchListener(activity) {
            public void onSwipeRight() {
                listener.onBackPressed();
            }
        });
    }

    @Override
    public void onInitialize(AveRestApi serverApi, Server server) {
        this.serverApi = serverApi;
        this.server = server;
    }

    @Override
    public void onRefresh() {
        if (!initialized) {
            initialized = true;
            return;
        }
        // Both callback paths hide the progress bars again, on success and on failure.
        listener.showProgressBar();

        // The range index is read from the spinner, kept statically and sent to the API as the
        // range argument.
        selectedDataRange = dataRangeSpinner.getSelectedItemPosition();
        serverApi.getServerMonitoringChartDataAsync(server.id, selectedDataRange, getActivity(), new RestApi.Callback<ServerMonitoringChartData>() {
                    @Override
                    public void success(ServerMonitoringChartData data) {
                        chartData = data;

                        // The type spinner is refilled first so that createCharts reads the
                        // selected type from the new adapter.
                        loadChartTypeSpinner();
                        createCharts();

                        listener.hideProgressBars();
                    }

                    @Override
                    public void failure(Exception ex) {
                        // A failed fetch leaves the previous chartData and chart as they were.
                        ex.printStackTrace();
                        listener.hideProgressBars();
                    }
                });
    }

    private void loadChartTypeSpinner() {
        if (chartData == null) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ArrayList<String> items = new ArrayList<>();
        for (String chartType : chartData.getChartTypes()) {
            items.add(chartType);
        }

        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chartTypeSpinner.setAdapter(adapter);

        // The stored type is selected again only if the new list has enough entries. With three
        // types and a stored index of 2 it is applied; with two types it is skipped.
        if (items.size() > selectedChartType) {
            chartTypeSpinner.setSelection(selectedChartType);
        }
    }

    private void createCharts() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (chartData == null) return;
        // No chart is drawn when the data has no items.
        if (chartData.getItems().size() == 0) return;

        try {
            String selectedChart = (String) chartTypeSpinner.getSelectedItem();
            ((TextView) activity.findViewById(R.id.current_value))
                    .setText(String.format(" %d %s", chartData.getLastValueFor(selectedChart), chartData.getUnitsFor(selectedChart)));

            LineChart chart = activity.findViewById(R.id.server_monitoring_line_chart);

            // This check comes after the text update, so for an empty type only the chart update
            // is skipped.
            if (TextUtils.isEmpty(selectedChart)) return;
            chartConfiguration.updateChart(chart, selectedChart, chartData);

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void sendTo() {
        try {
            View layoutHolder = getActivity().findViewById(R.id.layout_holder);
            Bitmap bitmap = getScreenShot(layoutHolder);

            // The screenshot is saved as a media image, titled with the server's string form and
            // described by the chart type. The returned content path becomes the shared stream.
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    bitmap, server.toString(), (String) chartTypeSpinner.getSelectedItem());

            Uri imageUri = Uri.parse(path);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/png");
            getActivity().startActivity(Intent.createChooser(share, "Send to..."));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Bitmap getScreenShot(View view) {
        // The bitmap takes the view's current size. A view with zero width or height makes
        // createBitmap throw, and sendTo catches that exception.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    public void setFragmentListener(ServerFragmentListener fragmentListener) {
        listener = fragmentListener;
    }

    @Override
    public int getTitle() {
        return R.string.server_monitoring_fragment_title;
    }
}
