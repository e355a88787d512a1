// Stand-in for the MPAndroidChart library (2.2.5 API), written from the app's calls.

package com.github.mikephil.charting.components;

/**
 * The stand-in draws no legend; it only keeps whether it is enabled.
 */
public class Legend extends ComponentBase {
}
