/*
 * First page of the server detail screen, showing a usage chart and text fields for the server
 * passed in through onInitialize. Once its activity is created, it reports ready to the listener,
 * which is expected to call onInitialize, and then it refreshes. It refreshes again on resume and
 * whenever the host asks. updateUi looks views up through the activity, builds a map from view id
 * to text, and writes each entry. Any exception is logged, for example when no server has been set
 * yet.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.services.AveRestApi;

import java.util.HashMap;
import java.util.Map;

public class ServerInfoFragment extends Fragment implements IServerFragment {
    ServerInfoChartConfiguration chartConfiguration = new ServerInfoChartConfiguration();
    private ServerFragmentListener listener;

    private Server server;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.server_info_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ready call comes before onRefresh so the host's onInitialize has set server by the
        // time the UI is filled.
        if (listener != null)
            listener.onFragmentReady(this);

        onRefresh();
    }

    @Override
    public void onInitialize(AveRestApi api, Server server) {
        this.server = server;
    }

    @Override
    public void onRefresh() {
        updateUi();
    }

    @Override
    public void onResume() {
        super.onResume();

        onRefresh();
    }
    private void updateUi() {

        final FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so nothing is drawn.
        if (activity == null)
            return;

        try {
            // Views are found through the activity rather than the fragment's own view.
            BarChart chart = activity.findViewById(R.id.computer_usage_bar_chart);
            chartConfiguration.updateChart(chart, server);

            Map<Integer, String> mapping = new HashMap<Integer, String>() {
                {
                    // The name field shows the server's toString, then its type description on a
                    // second line.
                    put(R.id.server_name, server.toString() + "\n" + server.getTypeDescription());
                    put(R.id.server_version, server.version);
                    put(R.id.server_ip_address, server.ip);
                    put(R.id.server_port, Integer.toString(server.port));
                    // usageAge is substituted into the time-ago pattern from string resources.
                    put(R.id.server_usage_age, String.format(activity.getString(R.string.server_info_time_ago), server.usageAge));
                    put(R.id.server_region, getRegionName(server.regionId));
                }

                // Region name is the name of the known region with the given region id; the id as
                // text when no region has it.
                private String getRegionName(int regionId) {
                    return Region.getNameById(regionId, AveDroidApplication.regions);
                }
            };

            // Mapping all texts
            for (Integer resourceId : mapping.keySet()) {
                // HashMap order is arbitrary; if one id has no view, setText throws and the
                // remaining fields and the image are left unset.
                TextView textView = activity.findViewById(resourceId);
                textView.setText(mapping.get(resourceId));
            }

            ImageView imageView = activity.findViewById(R.id.server_image_view);
            // The image is the server's own resource; the selected icon used in the list is not
            // applied here.
            imageView.setImageResource(server.getImageResource());

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setFragmentListener(ServerFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitle() {
        return R.string.server_info_fragment_title;
    }
}
