/*
 * Shows a summary of system state: a pie chart of reading success, a bar chart of recent hourly
 * success rates, and counters for servers, data pumps, alarms, errors and online users. Data
 * starts from a SystemInfo cached in the application property bag. It is then fetched again from
 * the server on resume and on every timer tick. Each successful fetch replaces info and redraws
 * everything through updateDashboard. That method feeds the two chart configuration objects, which
 * keep their own first-draw state across calls.
 */
package cz.syvonex.avedroid.screens.dashboard;

import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.SystemInfo;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.services.RestApi;

import java.util.HashMap;
import java.util.Map;

public class DashboardActivity extends BaseActivity {

	SystemInfo info;

	ReadingHistoryChartConfiguration historyChartConfiguration = new ReadingHistoryChartConfiguration();
	ReadingSuccessChartConfiguration readingSuccessChartConfiguration = new ReadingSuccessChartConfiguration();

	/* --------------------------- Activity ------------------------------ */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_dashboard);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A right swipe over the scroll view acts like the back button.
		findViewById(R.id.scrollView).setOnTouchListener(new OnSwipeTouchListener(this) {

			public void onSwipeRight() {
				DashboardActivity.this.onBackPressed();
			}
		});

		info = (SystemInfo)AveDroidApplication.propertyBag.get("system_info");

		// Without a cached SystemInfo, an empty one is shown until the server answers, so
		// updateDashboard has data to draw here.
		if (info == null) {
			info = new SystemInfo();
			onRefresh();
		}

		updateDashboard();
	}

	/* --------------------------- Timer ----------------------------- */

	@Override
	protected Runnable getTimerRunnable() {

		return new Runnable() {

			@Override
			public void run() {
				// Timer ticks skip quietly when offline, without the toast that onRefresh would
				// show. They also skip while the window lacks focus, for example under a dialog.
				if (isNoInternetConnection()) return;

				if (hasWindowFocus()) {
					onRefresh();
				}
			}
		};
	}

	@Override
	protected long getTimerPeriod() {
		// The period is in milliseconds, so the dashboard polls every ten seconds.
		return 10000;
	}

	@Override
	protected boolean useTimer() {
		return true;
	}

	/* --------------------------- Refresh ------------------------------ */

	@Override
	protected void onResume() {

		super.onResume();
		onRefresh();
	}

	@Override
	protected void onRefresh() {

		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}

		showProgressBar();

		serverApi.getSystemInfoAsync(this, new RestApi.Callback<SystemInfo>() {

			@Override
			public void success(SystemInfo systemInfo) {
				info = systemInfo;
				updateDashboard();
				hideProgressBars();
			}

			@Override
			public void failure(Exception e) {
				e.printStackTrace();
				hideProgressBars();
			}
		});

	}

	/* ------------------------- Update layout -------------------------- */

	private void updateDashboard() {

		if (info == null) return;

		try {

			BarChart barChart = findViewById(R.id.bar_chart);
			PieChart pieChart = findViewById(R.id.pie_chart);

			readingSuccessChartConfiguration.updateChart(pieChart, info.getReadingSuccessRate());
			historyChartConfiguration.drawChart(barChart, info.overallReadingSuccessRate);

			// When the second count is non-zero, a pair is shown, so 5 servers online and 2
			// offline read "5/2", while 0 offline reads just "5". Data pumps follow the same
			// pattern with the pumps in error.
			final String serverInfo = info.serversOffline > 0 ? String.format("%d/%d", info.serversOnline, info.serversOffline) : Integer.toString(info.serversOnline);
			final String dataPumpsInfo = info.dataPumpsInError > 0 ? String.format("%d/%d", info.dataPumpCount, info.dataPumpsInError) : Integer.toString(info.dataPumpCount);

			Map<Integer, String> valuesMap = new HashMap<Integer, String>() {
				{
					put(R.id.dashboard_servers, serverInfo);
					put(R.id.dashboard_data_pumps, dataPumpsInfo);
					put(R.id.dashboard_open_alarms, Integer.toString(info.activeAlarms));
					put(R.id.dashboard_errors, Integer.toString(info.errors));
					put(R.id.dashboard_online_users, Integer.toString(info.usersOnline));
				}
			};

			for (Integer id : valuesMap.keySet()) {
				TextView textView = findViewById(id);
				textView.setText(valuesMap.get(id));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* ---------------------------------------------------------- */

	@Override
	protected int getScreenTitleId() {
		return R.string.dashboard_document_title;
	}
}
