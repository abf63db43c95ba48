/*
 * Shows GoodsConfig products as rows of picture, name and price, and each row opens
 * GoodsDetailActivity with the item's id when tapped. The list may be null, which getItemCount
 * treats as empty, so HomePageAdapter can create this adapter with null and fill it afterwards
 * through setList. setList swaps the reference and calls notifyDataSetChanged, so every visible
 * row is bound again from the new list.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.GoodsDetailActivity;
import com.obvazo.lab.model.config.GoodsConfig;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class GoodsListAdapter extends  RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {

    private Context context;
    private int resource;
    private List<GoodsConfig> goodslist ;
    private int selectedPosition = -1;

    public GoodsListAdapter(Context context, int resource, List<GoodsConfig> goodslist) {
        this.context = context;
        this.resource = resource;
        this.goodslist = goodslist;
    }

    /**
     * There is no diffing: passing null empties the view, and any new list rebinds all rows.
     */
    public void setList(List<GoodsConfig> goodslist) {
        this.goodslist = goodslist;
        notifyDataSetChanged();
    }
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged(); // 通知数据变化
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView buttonView);
    }

    private OnButtonClickListener buttonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    @NonNull
    @Override
    public GoodsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new GoodsListAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull GoodsListAdapter.ViewHolder holder, int position) {
        GoodsConfig item = goodslist.get(position);
        holder.goods_name.setText(item.getName());
        LoadImg.loadImage(holder.goods_picture, item.getImage());
        // For a price of 12.5 the text reads "￥ 12.5", with a space after the sign.
        holder.goods_price.setText("￥ "+String.valueOf(item.getPrice()));
        // The listener captures this item, so a recycled row opens the product currently bound to
        // it.
        holder.goods_container.setOnClickListener(v -> {
                    Intent intent = new Intent(this.context, GoodsDetailActivity.class);
                    Bundle bundle  = new Bundle();
                    // getId() must not be null; its string form is stored under the key "id" for
                    // the detail screen.
                    bundle.putString( "id",item.getId().toString());
                    intent.putExtras(bundle);
                    this.context.startActivity(intent);
                }
        );
     }

    @Override
    public int getItemCount() {
        // The null check lets the adapter be attached and laid out before any data arrives.
        return goodslist == null ? 0 : goodslist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView goods_picture;

        TextView goods_name;

        TextView goods_price;

    LinearLayout goods_container;


        public ViewHolder(View view) {
            super(view);
            goods_picture = view.findViewById(R.id.goods_picture);
            goods_name = view.findViewById(R.id.goods_name);
            goods_price = view.findViewById(R.id.goods_price);
            goods_container = view.findViewById(R.id.goods_container);

        }
    }
}
