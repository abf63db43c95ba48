/*
 * Shows the goods of one order, one row per Orders.OrderInfo, in a row layout whose id is passed
 * to the constructor. Each bind loads the item image and sets name, unit price, SKU and count;
 * nothing in a row is clickable.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.order.Orders;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class PreOrderGoodsListAdapter extends RecyclerView.Adapter<PreOrderGoodsListAdapter.ViewHolder>{

    private Context context;

    private int resource;

    private List<Orders.OrderInfo> goodslist;

    private int selectedPosition = -1;

    public PreOrderGoodsListAdapter(Context context, int resource, List<Orders.OrderInfo> goodslist) {
        this.context = context;
        this.resource = resource;
        this.goodslist = goodslist;
    }


    /**
     * Replaces the list and rebinds every row; null gives zero rows.
     */
    public void setList(List<Orders.OrderInfo>  goodslist) {
        this.goodslist = goodslist;

        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }



    private OnButtonClickListener buttonClickListener;


    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView view);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Orders.OrderInfo goods = goodslist.get(position);

        LoadImg.loadImage(holder.goods_picture,goods.getImage());

        holder.goods_name.setText(goods.getProductName());

        // The row shows the item's unit price, not a price times its count.
        holder.goods_price.setText("￥ " + goods.getPrice());
        holder.sku.setText(goods.getSku());
        holder.number.setText("× " + goods.getPayNum());
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never reads it.
        if(goodslist==null){
            return 0;
        }else{
            return goodslist.size();
        }

    }

    /**
     * The SKU and count fields map onto views with differently named ids.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goods_picture;
        TextView goods_name;
        TextView goods_price;
        TextView sku;
        TextView number;

        public ViewHolder(View view) {
            super(view);

            goods_picture = view.findViewById(R.id.goods_image);
            goods_name = view.findViewById(R.id.goods_name);
            goods_price = view.findViewById(R.id.goods_price);
            sku = view.findViewById(R.id.goods_desc);
            number = view.findViewById(R.id.goods_number);
        }
    }
}
