/*
 * Detail screen for one server, showing an info page and a monitoring page in a view pager. It
 * takes the server that DiagnosticsActivity stored under "selected_server", or a blank Server if
 * none is stored. Each fragment gets this activity as its listener. When a fragment reports ready
 * through onFragmentReady, it receives the API and the server via onInitialize. Selecting a page
 * refreshes that page, and onCommand lets a fragment switch pages.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.views.PatchedViewPager;

import java.util.ArrayList;

public class ServerDetailActivity extends BaseActivity implements ServerFragmentListener {
    PatchedViewPager viewPager;

    ArrayList<IServerFragment> fragments;

    private Server server;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set layout and display Up button
        setContentView(R.layout.server_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding must follow setContentView so the pager view exists for the lookup.
        ButterKnife.bind(this);

        server = (Server) AveDroidApplication.propertyBag.get("selected_server");
        if (server == null)
            server = new Server();
        else
            this.setTitle(server.name);

        // Insertion order sets page order: info at position 0, monitoring at 1.
        fragments = new ArrayList<IServerFragment>() {{
            add(new ServerInfoFragment());
            add(new ServerMonitoringFragment());
        }};
        // This listener provides server to all children fragments
        for (IServerFragment fragment:fragments)
            fragment.setFragmentListener(this);

        viewPager.setAdapter(new ServerFragmentPageAdapter(getSupportFragmentManager(), fragments, this));
        // An offscreen limit equal to the page count keeps every page alive, so fragments are not
        // destroyed when swiped away.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Paging is enabled only on the first page
                viewPager.setPagingEnabled(position == 0);
                // Each page selection refreshes the fragment now shown.
                fragments.get(position).onRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps one page left until the first page, where it closes the screen; e.g. on page
        // 1 it goes to page 0.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Because super is not called, the framework saves no view or fragment state either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save any state
    }

    @Override
    protected void onRefresh() {
        try {
            // Exceptions, such as calling this before fragments is set, are only logged.
            int itemPosition = viewPager.getCurrentItem();
            fragments.get(itemPosition).onRefresh();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /// Called by the fragments once their activity is created
    @Override
    public void onFragmentReady(IServerFragment fragment) {
        // The fragment gets the inherited serverApi and the server chosen in onCreate.
        fragment.onInitialize(serverApi, server);
    }

    @Override
    public void onCommand(String command) {

        // Switch to monitoring tab
        if (command.equals("showServerMonitoring")) {
            showFragment(ServerMonitoringFragment.class);
        }
    }

    private void showFragment(Class fragmentClass)
    {
        int index = 0;
        for (IServerFragment fragment : fragments) {
            // The match is on the exact runtime class, so a subclass does not match; if nothing
            // matches the page stays as it is.
            if (fragment.getClass() == fragmentClass) {
                viewPager.setCurrentItem(index);
                return;
            }

            index++;
        }
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.diagnostics_document_title;
    }

}
