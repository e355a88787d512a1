/*
 * Callbacks that detail pages use to reach their host: readiness, string commands, back
 * navigation, and progress bar control.
 */
package cz.syvonex.avedroid.screens.diagnostic;

public interface ServerFragmentListener {

    void onFragmentReady(IServerFragment fragment);

    void onCommand(String command);

    void onBackPressed();

    void showProgressBar();

    void hideProgressBars();
}
