/*
 * User whose session id starts blank, so isConnected returns false.
 */
package cz.syvonex.avedroid.models.users;

public class DisconnectedUser extends User {

    public DisconnectedUser() {
        this.sessionId = "";
    }
}
