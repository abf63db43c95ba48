/*
 * Shows order categories as a grid of image, title and count badge, with rows inflated from a
 * layout supplied by the caller. The badge shows each entry's number and is hidden when the number
 * is zero or less. Tapping an entry opens OrderListActivity with the entry's title passed as the
 * flag extra. updateBadge changes one entry's number in place and rebinds just that row.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.OrderListActivity;
import com.obvazo.lab.model.user.OrderGrid;
import com.obvazo.lab.util.LoadImg;

import java.util.List;

public class OrderGridAdapter extends RecyclerView.Adapter<OrderGridAdapter.ViewHolder> {
    private List<OrderGrid> orderGridList;
    private Context context;
    private OnButtonClickListener buttonClickListener;
    private int resource;
    private int selectedPosition = -1; // 初始化为-1，表示没有选中项

    // 构造函数，传入上下文和数据集
    public OrderGridAdapter(Context context, int resource, List<OrderGrid> orderGridList) {
        this.context = context;
        this.resource = resource;
        this.orderGridList = orderGridList;
    }

    public void setList(List<OrderGrid> orderGridList) {
        this.orderGridList = orderGridList;
        notifyDataSetChanged();
    }

    // 提供方法来更新选中项
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    // 设置按钮点击监听器
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    // 按钮点击监听器接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView badgeTextView);
    }

    // 创建ViewHolder，加载item布局
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    // 绑定数据到ViewHolder
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderGrid orderGrid = orderGridList.get(position);

        LoadImg.loadImage(holder.imageView, orderGrid.getImg());

        // getNum is converted with toString, so it returns an object and must not be null. The
        // text is set even when the badge will be hidden, so a recycled view never keeps an old
        // count.
        holder.badgeTextView.setText(orderGrid.getNum().toString());

        // Example: a num of 3 shows a badge reading 3, while a num of 0 hides the badge with GONE
        // so it takes no space.
        if (orderGrid.getNum() > 0) {
            holder.badgeTextView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeTextView.setVisibility(View.GONE);
        }

        holder.textView.setText(orderGrid.getTitle());

        // The title is sent under the extra key flag; the listener is set on every bind, so a
        // recycled row opens the list for the entry currently bound to it.
        holder.order_item_container.setOnClickListener(v -> {
            Intent intent = new Intent(context, OrderListActivity.class);
            intent.putExtra("flag", orderGrid.getTitle());
            context.startActivity(intent);
        });

    }

    // 返回数据集大小
    @Override
    public int getItemCount() {
        return orderGridList == null ? 0 : orderGridList.size();
    }

    // ViewHolder类，持有每个item的视图
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView badgeTextView;
        TextView textView;

        LinearLayout order_item_container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            badgeTextView = itemView.findViewById(R.id.badgeTextView);
            textView = itemView.findViewById(R.id.textView);
            order_item_container = itemView.findViewById(R.id.order_item_container);
        }
    }

    public void updateBadge(int position, int num) {
        // Positions outside the list are ignored; the list itself must be non-null here, unlike in
        // getItemCount, which tolerates null.
        if (position >= 0 && position < orderGridList.size()) {
            OrderGrid item = orderGridList.get(position);
            // Changes the OrderGrid object held in the list passed to the constructor or setList,
            // so the holder of that list sees the new number too.
            item.setNum(num);
            notifyItemChanged(position);
        }
    }
}
