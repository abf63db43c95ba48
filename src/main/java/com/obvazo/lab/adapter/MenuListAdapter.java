/*
 * Lists MenuConfig menu items in rows inflated from a layout resource chosen by the caller,
 * showing each item's image and using the first info entry's value as its label. Tapping a row
 * navigates through RouteManager, using the second info entry's value as the target. Data can be
 * swapped with setList, which redraws every row.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.config.MenuConfig;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.RouteManager;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.ViewHolder> {
    private List<MenuConfig.MenuItem> menuItemList;
    private Context context;
    private OnButtonClickListener buttonClickListener;
    /**
     * Layout resource id inflated for every row; the layout must contain the view ids looked up in
     * ViewHolder.
     */
    private int resource;
    private int selectedPosition = -1; // 初始化为-1，表示没有选中项

    // 构造函数，传入上下文和数据集
    public MenuListAdapter(Context context, int resource, List<MenuConfig.MenuItem> menuItemList) {
        this.context = context;
        this.resource = resource;
        this.menuItemList = menuItemList;
    }

    public void setList(List<MenuConfig.MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
        // Full refresh because the new list may differ in size and order; a null list gives zero
        // rows.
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
        MenuConfig.MenuItem menuItem = menuItemList.get(position);

        LoadImg.loadImage(holder.imageView, menuItem.getImg());

        // Each item's info list needs at least two entries: index 0 supplies the label here, and
        // index 1 supplies the navigation target, which is read when the tap happens.
        holder.textView.setText(menuItem.getInfo().get(0).getValue());

        // The listener is replaced on each bind, so a recycled row always routes to the item
        // currently bound to it.
        holder.order_item_container.setOnClickListener(v ->{
            RouteManager.getInstance().navigateToActivity(context, menuItem.getInfo().get(1).getValue());
        });
    }

    // 返回数据集大小
    @Override
    public int getItemCount() {
        return menuItemList == null ? 0 : menuItemList.size();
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
}
