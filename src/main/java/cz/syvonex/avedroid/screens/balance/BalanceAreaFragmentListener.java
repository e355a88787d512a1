/*
 * Callbacks a BalanceAreaFragment uses for commands, readiness and back swipes.
 */
package cz.syvonex.avedroid.screens.balance;

public interface BalanceAreaFragmentListener {
    void onCommand(final String command);
    void onFragmentReady(final BalanceAreaFragment balanceAreaFragment);
    void onBackPressed();
}
