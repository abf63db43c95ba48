/*
 * Shows CenterBanner items as tappable pages. Each bind loads getPic() into the item_swiper image
 * and sets a click that passes the banner's getUrl() and the adapter's context to the RouteManager
 * singleton, which picks the destination. The list is kept by reference and read directly for the
 * count, so it must not be null.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.user.CenterBanner;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.RouteManager;

import java.util.List;

public class UserCenterSwiperAdapter extends RecyclerView.Adapter<UserCenterSwiperAdapter.SwiperViewHolder> {

    private List<CenterBanner> swiperList;
    private Context context;

    public UserCenterSwiperAdapter(List<CenterBanner> swiperList, Context context) {
        this.swiperList = swiperList;
        this.context = context;
    }

    @NonNull
    @Override
    public SwiperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_swiper, parent, false);
        return new SwiperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwiperViewHolder holder, int position) {
        CenterBanner banner = swiperList.get(position);
        LoadImg.loadImage(holder.imageView, banner.getPic());

        // The listener is set on the ImageView rather than on the whole row. It is replaced on
        // each bind, so a recycled view routes using the banner it currently shows.
        holder.imageView.setOnClickListener(v -> {
            // 点击跳转
           RouteManager.getInstance().navigateToActivity(context, banner.getUrl());
        });
    }

    @Override
    public int getItemCount() {
        return swiperList.size();
    }

    static class SwiperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SwiperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.swiper_image);
        }
    }
}
