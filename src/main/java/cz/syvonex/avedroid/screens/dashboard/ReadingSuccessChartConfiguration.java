/*
 * Configures a donut chart that shows one success rate as a coloured slice, with its rounded
 * percentage in the centre. Reuse the same object across updates: it animates only the first chart
 * it fills and just redraws after that.
 */
package cz.syvonex.avedroid.screens.dashboard;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ReadingSuccessChartConfiguration {

	NumberFormat formatter = new DecimalFormat("#0");
	boolean firstRun = true;

	public void updateChart(PieChart chart, float readingSuccessRate) {

		// The rate is rounded to a whole number, so 92.6 reads "93%".
		String centerText = formatter.format(readingSuccessRate) + "%";

		chart.setDescription("");
		chart.setTouchEnabled(false);
		chart.setDrawSliceText(false);
		chart.setDrawCenterText(true);
		chart.setCenterText(centerText);
		chart.setCenterTextSize(26f);
		chart.setDrawHoleEnabled(true);
		chart.setHoleRadius(80f);
		chart.setUsePercentValues(true);

		ArrayList<Entry> entries = new ArrayList<>();
		// The second slice is the remainder to 100, so a rate of 93 gives slices of 93 and 7. A
		// rate above 100 gives a negative remainder.
		entries.add(new Entry(readingSuccessRate, 0));
		entries.add(new Entry(100f - readingSuccessRate, 0));

		ArrayList<String> labels = new ArrayList<>();
		labels.add(centerText);
		labels.add("");

		PieDataSet dataSet = new PieDataSet(entries, "");

		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(Color.parseColor("#8e2514"));
		colors.add(Color.parseColor("#e3e3e3"));

		dataSet.setColors(colors);
		dataSet.setDrawValues(false);

		PieData pieData = new PieData(labels, dataSet);
		chart.setData(pieData);

		chart.getLegend().setEnabled(false);

		if (firstRun) {
			chart.animateXY(800, 800);
			firstRun = false;
		}
		else {
			chart.invalidate();
		}
	}
}
