// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.highlight;

/**
 * A highlighted value. The stand-in has no gestures, so nothing is ever highlighted; the type is
 * only passed around.
 */
public class Highlight {
}
