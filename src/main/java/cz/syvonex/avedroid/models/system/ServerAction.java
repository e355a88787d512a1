package cz.syvonex.avedroid.models.system;

/**
 * The two actions that can be requested for a server, restart and update.
 */
public enum ServerAction {
    /**
     * Server restart
     */
    RESTART,
    /**
     * Server update
     */
    UPDATE
}
