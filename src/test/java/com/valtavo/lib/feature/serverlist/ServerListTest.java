package com.valtavo.lib.feature.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.data.pojo.Country;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.naviagation.RewardAdDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server list opened from the home screen, on the API stand-in's WireGuard servers. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private TestEnv env;
    private ServerSocket reachable;
    private NavigationActivity nav;
    private ServerListFragment list;
    private ServerListPresenterImpl presenter;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        // Only New York answers the ping (a TCP connect to its ip and port).
        reachable = new ServerSocket(51820, 50, InetAddress.getByName("127.0.0.4"));
        nav = Robolectric.setupActivity(NavigationActivity.class);
        TextView dashboardServer = nav.findViewById(R.id.serverName);
        TestEnv.waitFor(() -> dashboardServer.getText().toString().equals("Frankfurt"), 20000);
        nav.findViewById(R.id.serverLayout).performClick();
        TestEnv.waitFor(() -> screen() instanceof ServerListFragment, 5000);
        list = (ServerListFragment) screen();
        presenter = (ServerListPresenterImpl) list.presenter;
        TestEnv.waitFor(() -> presenter.servers != null, 20000);
    }

    @After
    public void tearDown() throws Exception {
        reachable.close();
        env.stop();
    }

    private Fragment screen() {
        return nav.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL);
    }

    /** Names of the servers the list shows. */
    private List<String> shown() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.recyclerView.getAdapter();
        if (adapter instanceof ServerListAdapter) {
            for (Server server : ((ServerListAdapter) adapter).shown) names.add(server.getName());
        } else {
            for (Country country : ((GroupedServerListAdapter) adapter).countries) {
                for (Server server : country.getServers()) names.add(server.getName());
            }
        }
        return names;
    }

    private void check(int radio) {
        ((RadioGroup) list.getView().findViewById(R.id.radioGroup)).check(radio);
    }

    @Test
    public void filtersAndSearchNarrowTheList() {
        List<String> all = Arrays.asList("Frankfurt", "Amsterdam", "New York");
        assertEquals(all, shown());
        check(R.id.radioProServers);
        assertEquals(Arrays.asList("Amsterdam"), shown());
        check(R.id.radioFreeServers);
        assertEquals(Arrays.asList("Frankfurt", "New York"), shown());
        check(R.id.radioAllServers);
        assertEquals(all, shown());
        // The services row (opened from the filter header): "streaming" keeps the servers offering it; Clear undoes it.
        list.getView().findViewById(R.id.filterHeader).performClick();
        ViewGroup services = list.getView().findViewById(R.id.filterList);
        TestEnv.waitFor(() -> services.getChildCount() == 2, 5000);
        assertEquals("streaming", ((TextView) services.getChildAt(0)).getText().toString());
        services.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Frankfurt", "Amsterdam"), shown());
        list.getView().findViewById(R.id.clearFilter).performClick();
        assertEquals(all, shown());
        // The toolbar's search, by name or by country.
        SearchView search = (SearchView) nav.toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("york", false);
        assertEquals(Arrays.asList("New York"), shown());
        search.setQuery("germany", false);
        assertEquals(Arrays.asList("Frankfurt"), shown());
    }

    @Test
    public void pingResultsReachThePresenter() {
        TestEnv.waitFor(() -> presenter.pingCompleted, 20000);
        for (Server server : presenter.servers) {
            assertEquals(server.getName(), server.getName().equals("New York"), server.getPing() < Long.MAX_VALUE);
        }
        // The fast filter orders by the ping.
        check(R.id.radioFastServers);
        assertEquals("New York", shown().get(0));
    }

    /** The list's row of the server named so. */
    private View row(String name) {
        RecyclerView rows = list.recyclerView;
        View[] found = new View[1];
        TestEnv.waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.serverName);
                if (text != null && text.getText().toString().equals(name)) found[0] = rows.getChildAt(i);
            }
            return found[0] != null;
        }, 5000);
        return found[0].findViewById(R.id.linear);
    }

    @Test
    public void pickedServerBecomesTheDashboardServer() {
        // A pro server is offered through the reward dialog to a free user; it is not picked.
        row("Amsterdam").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardAdDialog);
        assertNull(App.selectedServer);
        ShadowDialog.getLatestDialog().dismiss();
        row("New York").performClick();
        TestEnv.waitFor(() -> screen() instanceof DashboardFragment && screen().getView() != null
                && ((TextView) screen().getView().findViewById(R.id.serverName)).getText().toString().equals("New York"), 20000);
        assertEquals("New York", ((DashboardFragment) screen()).presenter.getCurrentServer().getName());

        // Back in the list ordered by ping (New York first), a search does not pass its selection to another row.
        nav.findViewById(R.id.serverLayout).performClick();
        TestEnv.waitFor(() -> screen() instanceof ServerListFragment, 5000);
        list = (ServerListFragment) screen();
        TestEnv.waitFor(() -> ((ServerListPresenterImpl) list.presenter).pingCompleted, 20000);
        check(R.id.radioFastServers);
        assertEquals("New York", shown().get(0));
        ((SearchView) nav.toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("germany", false);
        TestEnv.waitFor(() -> list.recyclerView.getChildCount() == 1, 5000);
        assertFalse(list.recyclerView.getChildAt(0).findViewById(R.id.linear).isSelected());
    }
}
