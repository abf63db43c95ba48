/*
 * Binds customer records to rows showing nickname, account, phone, creation time, two images and a
 * count, plus a copy button that puts the account on the clipboard. setList swaps in a new list
 * and redraws every row, and getSelectItem gives bounds-checked access to one entry. Each image
 * slot loads through LoadImg when its URL is present.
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

import com.bumptech.glide.Glide;
import com.obvazo.lab.R;
import com.obvazo.lab.model.user.Custumer;
import com.obvazo.lab.util.CopyToClib;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class CustomerListAdapter  extends RecyclerView.Adapter<CustomerListAdapter.ViewHolder> {
    private final Context context;
    private List<Custumer> customerList;
    private final int resource;
    private CustomerListAdapter.OnButtonClickListener buttonClickListener;
    private int selectedPosition = -1;

    public CustomerListAdapter(Context context, int resource, List<Custumer> customerList) {
        this.context = context;
        this.resource = resource;
        this.customerList = customerList;
    }

    public void setList(List<Custumer> customerList) {
        this.customerList = customerList;
        notifyDataSetChanged();
    }
    // 设置选中位置
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
    public void setOnButtonClickListener(CustomerListAdapter.OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    /**
     * Returns null rather than throwing for a null list or an out-of-range index.
     */
    public Custumer getSelectItem(int position) {
        if (customerList != null && position >= 0 && position < customerList.size()) {
            return customerList.get(position);
        }
        return null; // 位置无效时返回null
    }
    @NonNull
    @Override
    public CustomerListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new CustomerListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerListAdapter.ViewHolder holder, int position) {
        Custumer item = customerList.get(position);
        holder.tv_name.setText(item.getNickname());
        holder.tv_id.setText(item.getAccount());
        holder.tv_phone.setText(item.getPhone());
        holder.create_time.setText(item.getCreateTime());
        // A null URL clears the view, so a recycled holder drops the image it showed last.
        if(item.getIconUrl()!=null){
            LoadImg.loadImage(holder.pic1,item.getIconUrl());
        }else{
            // Clearing through Glide cancels any load still in flight for this recycled view, so
            // an earlier row's image cannot land after the drawable is removed.
            Glide.with(holder.pic1).clear(holder.pic1);
            holder.pic1.setImageDrawable(null);
        }
        // The second image follows the same rule, using its own URL.
        if(item.getXsCapaUrl()!=null){
            LoadImg.loadImage(holder.pic2,item.getXsCapaUrl());
        }else{
            Glide.with(holder.pic2).clear(holder.pic2);
            holder.pic2.setImageDrawable(null);
        }
        // Concatenating with an empty string turns the count into text; a bare int passed to
        // setText would be read as a string resource id.
        holder.member_number.setText(""+item.getOneCount());
        holder.copy.setOnClickListener(v->{
            // Copies the account of the item bound to this row, the same value shown in tv_id.
            CopyToClib.copy_to_clib(item.getAccount(),context);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return customerList == null ? 0 : customerList.size();
    }

    // 点击监听接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView button);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_phone;
        TextView tv_id;
        TextView create_time;
        ImageView pic1;
        ImageView pic2;
        TextView copy;
        TextView member_number;
        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_id = view.findViewById(R.id.tv_id);
            copy = view.findViewById(R.id.copy);
            member_number = view.findViewById(R.id.member_number);
            create_time= view.findViewById(R.id.create_time);
            pic1 = view.findViewById(R.id.pic1);
            pic2 = view.findViewById(R.id.pic2);
        }
    }
}
