package com.obvazo.lab.adapter;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.entity.response.user.CityListResponse;

import java.util.List;

/**
 * One column of the province / city / district picker (CityPickerDialog). It keeps the caller's
 * list itself, so the dialog's clear/addAll plus notifyDataSetChanged show the new rows. There is
 * no row layout, so each row is a TextView built here. selectedPosition is the highlighted row, or
 * -1 when none is highlighted.
 */
public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {
    private final List<CityListResponse> regionList;
    private final OnItemClickListener listener;
    private int selectedPosition = -1;

    public RegionAdapter(List<CityListResponse> regionList, OnItemClickListener listener) {
        this.regionList = regionList;
        this.listener = listener;
    }

    // 设置选中位置
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        int horizontal = (int) (16 * density);
        int vertical = (int) (12 * density);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CityListResponse region = regionList.get(position);
        holder.textView.setText(region.getRegionName());
        // 选中项高亮
        holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(),
                position == selectedPosition ? R.color.colorPrimary : R.color.black));
        holder.textView.setOnClickListener(v -> {
            // The position is read at click time, so a list changed since binding still gives the
            // row that was tapped.
            int current = holder.getBindingAdapterPosition();
            if (listener != null && current != RecyclerView.NO_POSITION) {
                listener.onItemClick(regionList.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return regionList == null ? 0 : regionList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(@NonNull TextView view) {
            super(view);
            textView = view;
        }
    }

    // 点击回调接口
    public interface OnItemClickListener {
        void onItemClick(CityListResponse region);
    }
}
