/*
 * Contract for the pages of ServerDetailActivity: listener registration, initialization with the
 * API and the server, refresh, and a tab title resource id.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.services.AveRestApi;

public interface IServerFragment {

    void setFragmentListener(ServerFragmentListener listener);

    void onInitialize(AveRestApi api, Server server);

    void onRefresh();

    /// Return string resource id of the title
    int getTitle();

}
