// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area; only passed to value formatters, which do not use it.
 */
public class ViewPortHandler {
}
