/*
 * Shows Swiper banner items as pages by loading each item's getImg() address into the ImageView of
 * the shared item_swiper layout. Binding only loads the image, so the pages have no click
 * behaviour. The list is kept by reference and must not be null, because getItemCount reads its
 * size directly.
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
import com.obvazo.lab.model.config.Swiper;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class SwiperAdapter extends RecyclerView.Adapter<SwiperAdapter.SwiperViewHolder> {

    private List<Swiper> swiperList;
    private Context context;

    public SwiperAdapter(List<Swiper> swiperList, Context context) {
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
        // The banner is read by position, so the list must not shrink without the adapter being
        // told.
        Swiper banner = swiperList.get(position);
        LoadImg.loadImage(holder.imageView, banner.getImg());
    }

    @Override
    public int getItemCount() {
        return swiperList.size();
    }

    /**
     * Caches swiper_image once per inflated page for reuse on each bind.
     */
    static class SwiperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SwiperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.swiper_image);
        }
    }
}
