/*
 * Callbacks a page uses toward its host for progress, commands and readiness.
 */
package cz.syvonex.avedroid.screens.deviceData;

public interface FragmentListener {
    void showProgressBar();
    void hideProgressBars();

    void onCommand(String command);
    void onFragmentReady(IFragment fragment);
}
