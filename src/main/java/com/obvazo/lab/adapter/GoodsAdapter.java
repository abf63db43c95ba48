/*
 * Binds a list of Market products into RecyclerView rows inflated from a layout id given at
 * construction. GoodsViewHolder looks up each row's views once by id, and onBindViewHolder fills
 * them from the item at that position: the image through LoadImg, the name, a price with a
 * currency sign, the first tag under the title, a reply-count line and the merchant name. Tapping
 * a row starts GoodsDetailActivity with the product id as a string extra. The list is kept by
 * reference and has no setter, so a caller that changes it must notify the adapter itself.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.GoodsDetailActivity;
import com.obvazo.lab.model.goods.Market;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
    private List<Market> goodsList;
    private Context context;
    private int resource;
    private int selectedPosition = -1;
    public GoodsAdapter(List<Market> goodsList, Context context, int resource) {
        this.goodsList = goodsList;
        this.context = context;
        this.resource = resource;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new GoodsAdapter.GoodsViewHolder(view);
    }

    public int getItemLayoutRes() {
        return resource;
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        Market goods = goodsList.get(position);
        LoadImg.loadImage(holder.ivGoods,goods.getImage());
        holder.tvName.setText(goods.getName());
        holder.tvPrice.setText("¥"+goods.getPrice());
        // Both branches set visibility because holders are reused: without the GONE branch, a row
        // that once showed a tag would keep the tag view visible for an item that has none. Only
        // the first tag's name is shown.
        if (goods.getProductTags().getLocationUnderTitle().size() > 0){
            holder.tvTicket.setVisibility(View.VISIBLE);
            holder.tvTicket.setText(goods.getProductTags().getLocationUnderTitle().get(0).getTagName());
        }else {
            holder.tvTicket.setVisibility(View.GONE);
        }
        // Text is set in both branches for the same reuse reason; a count of 3 gives "3" followed
        // by the suffix, while zero or less shows the fixed placeholder text.
        if (goods.getReplyNum() > 0){
            holder.comment.setText(goods.getReplyNum() + "条评论");
        }else {
            holder.comment.setText("暂无评论");
        }

        holder.platform.setText(goods.getMerName());
        // A new listener is set on every bind and captures this position's item, so a reused row
        // opens the product it now shows.
        holder.itemContainer.setOnClickListener(v -> {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    Bundle bundle  = new Bundle();
                    // getId() must not be null here; its string form is stored under the key "id".
                    bundle.putString( "id",goods.getId().toString());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

        );
    }




    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoods;
        TextView tvName, tvPrice,tvTicket,platform,comment;
        LinearLayout itemContainer;
        public GoodsViewHolder(View view) {
            super(view);
            ivGoods = view.findViewById(R.id.iv_goods);
            tvName = view.findViewById(R.id.tv_name);
            tvPrice = view.findViewById(R.id.tv_price);
            itemContainer = view.findViewById(R.id.recycle);
            tvTicket = view.findViewById(R.id.tv_ticket);
            comment = view.findViewById(R.id.comment);
            platform = view.findViewById(R.id.platform);

        }
    }
}
