package com.valtavo.lib.feature.serverlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.lib.R;

import java.util.ArrayList;
import java.util.List;

/** The row of services the server list can be narrowed to; one may be selected. */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {
    /** Implemented by ServiceFilterListener, which its callers use directly. */
    public interface OnFilterListener {
    }

    public final List<String> filters = new ArrayList<>();
    public String selectedFilter = "";
    public int selectedPosition = -1;
    public OnFilterListener onFilterListener;

    public void setFilters(List<String> list) {
        filters.clear();
        filters.addAll(list);
        selectedPosition = filters.indexOf(selectedFilter);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(filters.get(position));
        text.setSelected(filters.get(position).equals(selectedFilter));
        text.setOnClickListener(new FilterItemClickListener(this, position));
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
