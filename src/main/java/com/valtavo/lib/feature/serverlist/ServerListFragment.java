package com.valtavo.lib.feature.serverlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.feature.base.BaseFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/** The server list: filters, services row, search, ping, and picking the dashboard's server. */
public class ServerListFragment extends BaseFragment implements ServerListView, ServerListAdapter.OnServerClickListener {
    @Inject
    public ServerListPresenter presenter;
    public boolean showFreeOnly;
    public boolean closeOnBack;
    public boolean scrollPending = true;
    public RecyclerView recyclerView;
    public ServerListAdapter listAdapter;
    public GroupedServerListAdapter groupedAdapter;
    public FilterListAdapter filterAdapter;
    public View filterLayout;
    public View filterArrow;
    public View emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_server_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listAdapter = new ServerListAdapter(this);
        groupedAdapter = new GroupedServerListAdapter(this);
        groupedAdapter.selectedServer = App.selectedServer;
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(groupedAdapter);
        emptyView = view.findViewById(R.id.emptyView);
        filterLayout = view.findViewById(R.id.filterLayout);
        filterArrow = view.findViewById(R.id.filterArrow);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new ServerListResultConsumer(this, 0));
        view.findViewById(R.id.filterHeader).setOnClickListener(new ServerListControlClickListener(this, 1));
        view.findViewById(R.id.clearFilter).setOnClickListener(new ServerListControlClickListener(this, 0));
        view.findViewById(R.id.controlButton).setOnClickListener(new ServerListControlClickListener(this, 2));
        filterAdapter = new FilterListAdapter();
        filterAdapter.onFilterListener = new ServiceFilterListener(this);
        RecyclerView filterList = view.findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
        presenter.attachView(this);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new FilterRadioCheckListener(this));
        if (showFreeOnly) {
            view.findViewById(R.id.radioProServers).setVisibility(View.GONE);
        }
        boolean restore = App.serverFilterRadioId != 0 && !(showFreeOnly && App.serverFilterRadioId == R.id.radioProServers);
        radioGroup.check(restore ? App.serverFilterRadioId : R.id.radioAllServers);
        setRefreshing(true);
        presenter.loadServers(showFreeOnly);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /** Reloads the servers from the backend (e.g. after a code activation). */
    public void refreshServers() {
        if (swipeRefreshLayout != null) {
            setRefreshing(true);
            presenter.reloadServers();
        }
    }

    public void onControlButtonClick() {
        refreshServers();
    }

    @Override
    public void showServers(List<Server> servers, boolean byPing) {
        if (byPing) {
            listAdapter.setServers(servers, App.selectedServer != null ? App.selectedServer.getName() : null);
        } else {
            groupedAdapter.setServers(new ArrayList<>(servers), Boolean.TRUE);
        }
        RecyclerView.Adapter adapter = byPing ? listAdapter : groupedAdapter;
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        emptyView.setVisibility(servers.isEmpty() ? View.VISIBLE : View.GONE);
        setRefreshing(false);
        if (scrollPending) {
            scrollToSelected();
        }
    }

    /** Scrolls the list to the server picked last. */
    public void scrollToSelected() {
        String name = App.selectedServer != null ? App.selectedServer.getName() : null;
        scrollPending = name != null;
        if (scrollPending) {
            recyclerView.post(new DelayedServerScrollRunnable(this, recyclerView.getAdapter() == listAdapter, name, 0));
        }
    }

    @Override
    public void showServices(List<String> services) {
        filterAdapter.setFilters(services);
    }

    @Override
    public void onServersLoaded() {
        scrollToSelected();
    }

    @Override
    public void onPingFinished() {
        if (App.isTelevision() && recyclerView != null && !recyclerView.hasFocus()) {
            recyclerView.post(new ViewFocusRunnable(recyclerView, 3));
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void showLoadError() {
        setRefreshing(false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.server_list_load_error, Toast.LENGTH_SHORT).show();
        }
        emptyView.setVisibility(recyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A picked server becomes the dashboard's server; a PRO server for a free user goes through the reward dialog. */
    @Override
    public void onServerClick(Server server) {
        NavigationActivity activity = (NavigationActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (server.getStatus() == Status.PRO && !presenter.isPro()) {
            activity.showRewardDialog(server);
            return;
        }
        App.selectedServer = server;
        App.serverPicked = true;
        activity.popToHome();
    }

    /** The row's connect button picks the server like the row itself. */
    @Override
    public void onServerButtonClick(Server server) {
        onServerClick(server);
    }
}
