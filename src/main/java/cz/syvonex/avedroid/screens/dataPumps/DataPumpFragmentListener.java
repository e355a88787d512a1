/*
 * Callbacks a data pump page uses to reach its host: commands, readiness and the progress bar.
 */
package cz.syvonex.avedroid.screens.dataPumps;

public interface DataPumpFragmentListener {
    void onCommand(String command);
    void onFragmentReady(IDataPumpFragment fragment);
    void showProgressBar();
    void hideProgressBars();
}
