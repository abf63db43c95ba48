/*
 * Shows the values of a String-keyed map of ProductValue as a RecyclerView list in which at most
 * one row is marked selected, with each row's card showing the value's SKU. Positions map to
 * entries through a key list copied from the map's key set on first use, so row order is the map's
 * iteration order at that moment. The selected row is tracked both by selectedPosition and by each
 * ProductValue's selected flag, and the selection methods keep the two in step and ask
 * RecyclerView to rebind the affected rows. Row clicks only report the position to the listener;
 * selection changes happen through selectItem and the related calls.
 */
package com.obvazo.lab.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.goods.ProductValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>{
    /**
     * Backing data; when null the list shows no rows. Replace it through updateData so the key
     * list and the selection are rebuilt together.
     */
    private Map<String, ProductValue> itemList;
    /**
     * Snapshot of the map's keys that gives each position its key; null until first needed and
     * reset to null when the data is replaced.
     */
    private List<String> keyIndex = null;
    private OnItemClickListener listener;
    /**
     * -1 means no row is selected; any other value is an index into keyIndex.
     */
    private int selectedPosition = -1; // 记录当前选中的位置

    // 点击事件监听器接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Resolving the selection here means the first bind already highlights a row whose item
     * arrived with its flag set.
     */
    public ItemAdapter(Map<String, ProductValue> itemList, OnItemClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
        // 初始化选中位置（如果有默认选中的项）
        initSelectedPosition();
    }

    @NonNull
    @Override
    public ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.desc_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAdapter.ItemViewHolder holder, int position) {
        // 获取当前位置对应的项
        ProductValue item = getItemByPosition(position);
        holder.bind(item, position);
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    // 遍历itemList，找到selected=true的项
    private void initSelectedPosition() {
        // If several items arrive flagged, the last one wins: with keys a, b, c and both b and c
        // flagged, i = 1 sets selectedPosition to 1, then i = 2 clears b's flag and moves
        // selectedPosition to 2. No notify calls are made here, so a caller that runs this after
        // rows are bound must refresh the list itself.
        if (itemList != null) {
            List<String> keys = getKeyIndex();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                ProductValue item = itemList.get(key);
                if (item != null && item.getSelected()) {
                    // 如果之前有选中的项，先清除
                    if (selectedPosition != -1) {
                        // 只清除之前位置的项，不通知，避免遍历
                        ProductValue oldItem = getItemByPosition(selectedPosition);
                        if (oldItem != null) {
                            oldItem.setSelected(false);
                        }
                    }
                    selectedPosition = i;
                } else if (item != null) {
                    // 确保其他项都未选中
                    item.setSelected(false);
                }
            }
        }
    }

    // 选中特定位置的项
    public void selectItem(int position) {
        // Out-of-range positions, including -1, are ignored.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        ProductValue item = getItemByPosition(position);
        if (item == null) {
            return;
        }

        // 如果点击的是当前已选中的项，则取消选中
        if (position == selectedPosition) {
            // Selecting the row that is already selected toggles it off, leaving nothing selected.
            item.setSelected(false);
            selectedPosition = -1;
            notifyItemChanged(position);
            return;
        }

        // 清除之前选中的项
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            // The previous row is cleared and rebound before the new one is set, so only one
            // flagged item remains.
            ProductValue oldItem = getItemByPosition(selectedPosition);
            if (oldItem != null) {
                oldItem.setSelected(false);
            }
            notifyItemChanged(selectedPosition);
        }

        // 设置新的选中项
        item.setSelected(true);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    // 获取selectedProperty
    public ProductValue getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItemByPosition(selectedPosition);
        }
        return null;
    }

    // 获取selectedProperty的key
    public String getSelectedKey() {
        // Checked against the key list rather than the item count, because the key is read from
        // that list.
        if (selectedPosition >= 0 && selectedPosition < getKeyIndex().size()) {
            return getKeyIndex().get(selectedPosition);
        }
        return null;
    }

    // 获取选中位置
    public int getSelectedPosition() {
        return selectedPosition;
    }

    // 设置默认选中项
    public void setDefaultSelected(int position) {
        if (position >= 0 && position < getItemCount()) {
            selectItem(position);
        }
    }

    // 根据key设置默认选中项
    public void setSelectedByKey(String key) {
        // indexOf returns the first match, and keys taken from a map key set are unique, so that
        // is the key's only position.
        if (key != null && getKeyIndex().contains(key)) {
            int position = getKeyIndex().indexOf(key);
            selectItem(position);
        }
    }

    // 清除选中状态
    public void clearSelection() {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            ProductValue item = getItemByPosition(selectedPosition);
            if (item != null) {
                item.setSelected(false);
            }
            // The old position is notified before being reset, so RecyclerView rebinds that row
            // and bind then finds it unselected.
            notifyItemChanged(selectedPosition);
            selectedPosition = -1;
        }
    }

    // 根据位置获取Map中的对应项
    public ProductValue getItemByPosition(int position) {
        initKeyIndex();
        if (position >= 0 && position < getKeyIndex().size()) {
            String key = getKeyIndex().get(position);
            return itemList.get(key);
        }
        return null;
    }

    // 将Map的键元素，存储到ArrayList中，方便通过位置来获取对应的元素
    private List<String> getKeyIndex() {
        if (keyIndex == null) {
            initKeyIndex();
        }
        return keyIndex;
    }

    private void initKeyIndex() {
        // Built only once per data set; the copy fixes the order that positions refer to, so
        // changes made directly to the map are not seen until updateData clears it.
        if (keyIndex == null && itemList != null) {
            keyIndex = new ArrayList<>(itemList.keySet());
        }
    }

    // 在更新数据时重置选中状态
    public void updateData(Map<String, ProductValue> newItems) {
        // 清除当前选中状态
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            // Clears the flag on the outgoing selected item before the map is swapped, so that
            // item no longer reads as selected.
            ProductValue item = getItemByPosition(selectedPosition);
            if (item != null) {
                item.setSelected(false);
            }
        }

        this.itemList = newItems;
        // Resetting keyIndex and selectedPosition before initSelectedPosition lets the new map's
        // flags decide the selection from scratch.
        this.keyIndex = null;
        this.selectedPosition = -1;

        // 重新初始化选中位置
        initSelectedPosition();
        // A full refresh is used because both the size and the order of rows may have changed.
        notifyDataSetChanged();
    }

    public void resetAllSelection() {
        if (itemList == null) return;

        // Clears every item's flag, not just the tracked one, and then rebinds all rows.
        List<String> keys = getKeyIndex();
        for (String key : keys) {
            ProductValue item = itemList.get(key);
            if (item != null) {
                item.setSelected(false);
            }
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    // 自定义ViewHolder类
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private CardView cardView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
            cardView = itemView.findViewById(R.id.card_view);

            // 添加点击事件监听
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or a
                    // data change is pending layout; such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        public void bind(ProductValue item, int position) {
            // 在这里设置视图内容
            if (item == null) return;

            textView.setText(item.getSku());

            // A row is highlighted only when its item is flagged and it is the tracked position; a
            // flagged item at any other position is treated as stale and its flag is cleared,
            // keeping the flags and selectedPosition consistent.
            if (item.getSelected() && position == selectedPosition) {
                cardView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.blue_stroke_background));
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            } else {
                if (item.getSelected() && position != selectedPosition) {
                    item.setSelected(false);
                }

                cardView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.grey_background));
                textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            }
        }
    }
}
