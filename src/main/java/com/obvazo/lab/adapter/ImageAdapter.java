package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.goods.ProductValue;
import com.obvazo.lab.util.LoadImg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one image per ProductValue in the map. Positions follow the key order captured on a
 * lookup, taken again once the map's size has changed.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private List<String> keyIndex = null;
    private Map<String, ProductValue> imageList;
    private Context context;
    private int spanCount = 4;

    public ImageAdapter(Context context,Map<String, ProductValue> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ProductValue item = getItemByPosition(position);
        LoadImg.loadImage(holder.imageView,item.getImage());
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);

        }
    }
    /**
     * Returns null for a negative or out-of-range position. initKeyIndex builds the key list again
     * when the map's size has changed, and keyIndex stays null while imageList is null.
     */
    public ProductValue getItemByPosition(int position){
        initKeyIndex();
        if (position < 0 || position >= getKeyIndex().size()) {
            return null;
        }
        String key = getKeyIndex().get(position);
        return imageList.get(key);
    }

    /**
     * Builds the key list from the map's iteration order at that moment, again after entries were
     * added or removed.
     */
    private void initKeyIndex() {
        if (imageList != null && (keyIndex == null || keyIndex.size() != imageList.size())) {
            keyIndex = new ArrayList<>(imageList.keySet());
        }
    }

    private List<String> getKeyIndex() {
        if (keyIndex == null) {
            initKeyIndex();
        }
        return keyIndex;
    }
}
