/*
 * Shows a list of image addresses as a row of banner pages. Each position inflates the shared
 * item_swiper layout and passes its string to LoadImg, which loads it into the single ImageView.
 * The list is held by reference, so the caller's list sets both the item count and what each page
 * shows.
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
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class ProductSwiperAdapter extends RecyclerView.Adapter<ProductSwiperAdapter.SwiperViewHolder> {

    /**
     * Read on every bind and every count. getItemCount calls size() on it directly, so the list
     * must not be null.
     */
    private List<String> swiperList;
    private Context context;

    public ProductSwiperAdapter(List<String> swiperList, Context context) {
        this.swiperList = swiperList;
        this.context = context;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SwiperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_swiper, parent, false);
        return new SwiperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwiperViewHolder holder, int position) {
        // Each entry is the image address itself and is passed unchanged to LoadImg.
        String banner = swiperList.get(position);
        LoadImg.loadImage(holder.imageView, banner);
    }

    @Override
    public int getItemCount() {
        return swiperList.size();
    }

    /**
     * Looks up swiper_image once per inflated page, so binding does not search the view tree
     * again.
     */
    static class SwiperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SwiperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.swiper_image);
        }
    }
}
