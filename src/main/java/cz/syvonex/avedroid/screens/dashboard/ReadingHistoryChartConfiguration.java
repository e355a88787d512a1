/*
 * Draws a stacked bar chart of hourly reading success rates, one bar per array value, labelled
 * with clock hours that end at the current hour. Each bar stacks the rate on top of its remainder
 * to 100, so every bar has the same full height. The chart is animated on its first draw and only
 * redrawn after that.
 */
package cz.syvonex.avedroid.screens.dashboard;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class ReadingHistoryChartConfiguration {

	/**
	 * Set after the first draw, so later calls on the same object redraw without animation.
	 */
	boolean initialized;

	public void drawChart(BarChart barChart, int[] readings) {

		LinkedHashMap<String, Float> values = addTimestampsTo(readings);

		barChart.setTouchEnabled(false);
		barChart.setDescription("");
		barChart.setDrawGridBackground(false);
		barChart.setDrawBorders(false);
		// A limit of zero visible values keeps numbers off the bars.
		barChart.setMaxVisibleValueCount(0);

		barChart.getAxisRight().setEnabled(false);

		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setLabelCount(4, false);
		leftAxis.setValueFormatter(new PercentFormatter(new DecimalFormat("###0")));

		XAxis xAxis = barChart.getXAxis();
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAvoidFirstLastClipping(false);
		xAxis.setSpaceBetweenLabels(1);

		ArrayList<String> xAxisDescriptions = new ArrayList<>();
		ArrayList<BarEntry> entries = new ArrayList<>();
		int i = 0;

		for (Map.Entry<String, Float> entry : values.entrySet()) {
			xAxisDescriptions.add(entry.getKey());

			// stacked bar: success rate plus the remainder up to 100 %
			float value = entry.getValue();
			// A rate of 87 gives segments of 87 and 13, filled with the two colours below in that
			// order.
			entries.add(new BarEntry(new float[] {value, 100f - value}, i));

			i++;
		}

		BarDataSet set1 = new BarDataSet(entries, "average reading success rate over the last 24 hours");
		set1.setColors(new int[] {Color.parseColor("#8e2514"), Color.parseColor("#e3e3e3")});

		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);

		BarData data = new BarData(xAxisDescriptions, dataSets);
		data.setGroupSpace(0);
		barChart.setData(data);
		barChart.highlightValues(null);
		barChart.getLegend().setEnabled(false);

		if (initialized) {
			barChart.invalidate();
		}
		else {
			initialized = true;
			barChart.animateY(1000);
		}
	}

	private LinkedHashMap<String, Float> addTimestampsTo(int[] readings) {

		LinkedHashMap<String, Float> result = new LinkedHashMap<>();
		// The labels start n hours back, and one hour is added before each label, so the last
		// label is the current hour: 24 readings at 14:35 give labels from 15:00 through 14:00.
		// Hours are not zero-padded. With more than 24 readings, a repeated label overwrites the
		// earlier value but keeps its first position.
		DateTime time = new DateTime().minusHours(readings.length);

		for (int value: readings) {
			time = time.plusHours(1);
			result.put(time.getHourOfDay() + ":00", (float)value);
		}

		return result;
	}
}
