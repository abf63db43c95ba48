/*
 * Drives the shopping cart list. Each row shows a ShopCart item with a checkbox, a quantity and
 * minus/plus buttons, and the adapter tracks which positions are checked and each item's quantity.
 * Checked positions live in a set of indexes, and quantities live in an int array parallel to the
 * list; setList rebuilds both, so the indexes stay aligned with the current list. Every selection
 * change reports the all-selected state and the checked total to the registered listeners.
 * Quantity changes go through CartNumViewModel and are applied locally only when its LiveData
 * delivers a result, observed with the given LifecycleOwner.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.GoodsDetailActivity;
import com.obvazo.lab.entity.request.CartNumRequest;
import com.obvazo.lab.model.shopcart.ShopCart;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.shopcart.CartNumViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopCartListAdapter extends RecyclerView.Adapter<ShopCartListAdapter.ViewHolder> {

    private Context context;
    private List<ShopCart> goodslist;
    private int resource;
    /**
     * Holds list indexes, not items, so it must be cleared whenever the list is replaced, as
     * setList does.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private OnButtonClickListener buttonClickListener;
    private OnSelectAllListener selectAllListener;
    private OnTotalAmountListener totalAmountListener;
    /**
     * Parallel to goodslist: quantities[i] is the count for item i, taken from getCartNum, or 1
     * when that is null. It stays null if the adapter is built with a null list.
     */
    private int[] quantities; // 每项数量
    /**
     * Source of the LiveData for quantity updates and errors. These are observed with
     * lifecycleOwner, so the observers follow that owner's lifecycle.
     */
    private CartNumViewModel cartNumViewModel;
    private LifecycleOwner lifecycleOwner;

    // 定义点击监听器接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView textView);
    }

    // 全选监听器接口
    public interface OnSelectAllListener {
        void onSelectAllChanged(boolean isAllSelected);
    }

    // 总金额变化监听器接口
    public interface OnTotalAmountListener {
        void onTotalAmountChanged(BigDecimal totalAmount);
    }

    /**
     * Seeds quantities from each item's cart count, using 1 when the count is null; for example,
     * counts [3, null] give [3, 1]. Selection starts empty, and no listener is called here.
     */
    public ShopCartListAdapter(Context context, int resource, List<ShopCart> goodslist,
                               CartNumViewModel cartNumViewModel, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.resource = resource;
        this.goodslist = goodslist;
        this.cartNumViewModel = cartNumViewModel;
        this.lifecycleOwner = lifecycleOwner;
        if (goodslist != null) {
            quantities = new int[goodslist.size()];
            for (int i = 0; i < goodslist.size(); i++) {
                quantities[i] = goodslist.get(i).getCartNum() != null ? goodslist.get(i).getCartNum() : 1;
            }
        }
    }

    /**
     * Replaces the list and rebuilds quantities the same way the constructor does, then clears the
     * selection so old indexes cannot point into the new list. With a null list, the previous
     * quantities array is kept. Since nothing is selected afterwards, listeners receive false and
     * a zero total.
     */
    public void setList(List<ShopCart> goodslist) {
        this.goodslist = goodslist;
        if (goodslist != null) {
            quantities = new int[goodslist.size()];
            for (int i = 0; i < goodslist.size(); i++) {
                quantities[i] = goodslist.get(i).getCartNum() != null ? goodslist.get(i).getCartNum() : 1;
            }
        }
        // 重置选择状态
        selectedPositions.clear();
        notifyDataSetChanged();
        // Listener calls come after the selection is cleared, so the callbacks see the new empty
        // state.
        updateSelectAllState();
        updateTotalAmount();
    }

    public void setOnSelectAllListener(OnSelectAllListener listener) {
        this.selectAllListener = listener;
    }

    public void setOnTotalAmountListener(OnTotalAmountListener listener) {
        this.totalAmountListener = listener;
    }

    /**
     * Adds every index from 0 to size-1, so a list of 3 gives {0, 1, 2}. It then redraws all rows
     * and reports true plus the sum over all items.
     */
    public void selectAll() {
        selectedPositions.clear();
        if (goodslist != null) {
            for (int i = 0; i < goodslist.size(); i++) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
        updateSelectAllState();
        updateTotalAmount();
    }

    public void unselectAll() {
        selectedPositions.clear();
        notifyDataSetChanged();
        updateSelectAllState();
        updateTotalAmount();
    }

    /**
     * Flips between the two states using isAllSelected. On an empty list it calls selectAll, which
     * selects nothing.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            unselectAll();
        } else {
            selectAll();
        }
    }

    /**
     * Compares sizes only, relying on the set holding distinct in-range indexes. An empty list
     * never counts as all selected.
     */
    public boolean isAllSelected() {
        return goodslist != null && !goodslist.isEmpty() &&
                selectedPositions.size() == goodslist.size();
    }

    /**
     * Returns a new list of checked items in the HashSet's iteration order, which need not match
     * list order. Indexes outside the list are skipped.
     */
    public List<ShopCart> getSelectedItems() {
        List<ShopCart> selectedItems = new ArrayList<>();
        if (goodslist == null || selectedPositions.isEmpty()) {
            return selectedItems;
        }

        for (int position : selectedPositions) {
            if (position >= 0 && position < goodslist.size()) {
                selectedItems.add(goodslist.get(position));
            }
        }

        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Sums the quantities of the checked rows; for example, checked {0, 2} with quantities [2, 5,
     * 1] gives 3. It returns 0 rather than null when nothing is selected.
     */
    public Integer getSelectedGoodsCount() {
        if (goodslist == null || selectedPositions.isEmpty()) {
            return 0;
        }

        int total = 0;
        for (int position : selectedPositions) {
            if (position >= 0 && position < goodslist.size()) {
                total += quantities[position];
            }
        }
        return total;
    }

    /**
     * Sums price times quantity for each checked row in BigDecimal, so no rounding occurs. For
     * example, prices "12.50" and "3" with quantities 2 and 4 give 25.00 + 12 = 37.00.
     */
    public BigDecimal getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;

        if (goodslist == null || selectedPositions.isEmpty()) {
            return total;
        }

        for (int position : selectedPositions) {
            if (position >= 0 && position < goodslist.size()) {
                ShopCart item = goodslist.get(position);
                BigDecimal price = parsePrice(item.getPrice());
                int quantity = quantities[position];
                BigDecimal itemTotal = price.multiply(new BigDecimal(quantity));
                total = total.add(itemTotal);
            }
        }

        return total;
    }

    /**
     * Turns a price string into a BigDecimal, giving zero for null, blank or unparsable text.
     */
    private BigDecimal parsePrice(String priceString) {
        if (priceString == null || priceString.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }

        try {
            // Removes every character except digits, dots and minus signs, so "￥12.50" becomes
            // "12.50". Text such as "1.2.3" still fails in the BigDecimal constructor and ends in
            // the catch, returning zero.
            String cleaned = priceString.replaceAll("[^\\d.-]", "");
            if (cleaned.isEmpty()) {
                return BigDecimal.ZERO;
            }
            return new BigDecimal(cleaned);
        } catch (Exception e) {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    /**
     * Calls the listener only when one is registered; each selection change runs this together
     * with updateTotalAmount.
     */
    private void updateSelectAllState() {
        if (selectAllListener != null) {
            selectAllListener.onSelectAllChanged(isAllSelected());
        }
    }

    private void updateTotalAmount() {
        if (totalAmountListener != null) {
            totalAmountListener.onTotalAmountChanged(getTotalAmount());
        }
    }

    /**
     * Stores a new count in both the array and the item itself. It refreshes the total only if the
     * row is checked, because unchecked rows do not add to it.
     */
    private void updateQuantity(int position, int newQuantity) {
        // Bounds are checked against the array, which was sized for the list it was built from.
        if (position < 0 || position >= quantities.length) return;

        quantities[position] = newQuantity;

        // 同时更新数据源
        if (goodslist != null && position < goodslist.size()) {
            goodslist.get(position).setCartNum(newQuantity);
        }

        // 如果这个项已被选中，更新总金额
        if (selectedPositions.contains(position)) {
            updateTotalAmount();
        }
    }

    public boolean isItemSelected(int position) {
        return selectedPositions.contains(position);
    }

    /**
     * Flips one index and redraws only that row before reporting, so the checkbox and the totals
     * change together.
     */
    public void toggleItemSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
        updateSelectAllState();
        updateTotalAmount();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Skips binding when the list is null or shorter than the position.
        if (goodslist != null && position < goodslist.size()) {

            final ShopCart shopCart = goodslist.get(position);

            // 绑定数据到视图元素
            holder.goods_name.setText(shopCart.getProName());
            LoadImg.loadImage(holder.goods_picture, shopCart.getImage());
            // The price string is shown as stored, behind a currency sign; only getTotalAmount
            // parses it.
            holder.goods_price.setText("￥ " + shopCart.getPrice());
            holder.desc.setText("规格: " + shopCart.getSku());


            // Shows the locally tracked quantity, which the plus and minus observers keep in step
            // with the item's cart count.
            int current = quantities[position];
            holder.quantity_text.setText(String.valueOf(current));

            // 设置CheckBox状态
            holder.checkBox.setChecked(selectedPositions.contains(position));
            // Uses a click listener rather than a checked-change listener, so the setChecked call
            // above does not itself toggle the selection while binding.
            holder.checkBox.setOnClickListener(v -> {
                toggleItemSelection(position);
            });

            // The type label is hidden when null or empty and shown otherwise. Both branches set
            // visibility because a recycled row may carry the state of an earlier item.
            if (shopCart.getType() != null && !shopCart.getType().isEmpty()) {
                holder.type.setVisibility(View.VISIBLE);
                holder.type.setText(shopCart.getType());
            } else {
                holder.type.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                Bundle bundle = new Bundle();
                // getProductId().toString() needs a non-null product id; the detail screen
                // receives it as the "id" string extra.
                bundle.putString("id", shopCart.getProductId().toString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            });

            // 减号按钮
            holder.btn_decrease.setOnClickListener(v -> {
                // The quantity cannot drop below 1: at 1, a toast is shown and no request is sent.
                int currentQty = quantities[position];
                if (currentQty <= 1) {
                    ToastUtils.showToast(context, "最小数量为一件");
                    return;
                }

                // The new count is computed before the request, but the array, label and item
                // change only inside the success observer.
                int newQty = currentQty - 1;
                // 创建购物车数量请求对象
                CartNumRequest cartNumRequest = new CartNumRequest(shopCart.getId(), newQty);

                // 调用API更新购物车数量
                cartNumViewModel.getList(cartNumRequest).observe(lifecycleOwner, new Observer<String>() {
                    // Runs when the view model's LiveData delivers a result and only while
                    // lifecycleOwner is at least started. The captured holder and position are
                    // updated directly.
                    @Override
                    public void onChanged(String result) {
                        // API调用成功，更新UI
                        quantities[position] = newQty;
                        holder.quantity_text.setText(String.valueOf(newQty));

                        // 更新商品的数量状态
                        shopCart.setCartNum(newQty);

                        // 如果这个项已被选中，更新总金额
                        if (selectedPositions.contains(position)) {
                            // The total is refreshed only for a checked row, since unchecked rows
                            // do not count toward it.
                            updateTotalAmount();
                        }
                    }
                });

                // 观察错误信息
                cartNumViewModel.getErrorMessage().observe(lifecycleOwner, new Observer<String>() {
                    // Shows any non-empty error text from the view model as a toast; null or empty
                    // messages are ignored.
                    @Override
                    public void onChanged(String errorMessage) {
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            // API调用失败，显示错误信息
                            ToastUtils.showToast(context, errorMessage);
                        }
                    }
                });
            });

            // 加号按钮
            holder.btn_increase.setOnClickListener(v -> {
                // No upper limit is checked before the request; the new count is the current one
                // plus 1.
                int newQty = quantities[position] + 1;
                // 创建购物车数量请求对象
                CartNumRequest cartNumRequest = new CartNumRequest(shopCart.getId(), newQty);

                // 调用API更新购物车数量
                cartNumViewModel.getList(cartNumRequest).observe(lifecycleOwner, new Observer<String>() {
                    @Override
                    public void onChanged(String result) {
                        // API调用成功，更新UI
                        quantities[position] = newQty;
                        // The label is set from newQty in the observer, so the view changes only
                        // after a result arrives.
                        holder.quantity_text.setText(String.valueOf(newQty));

                        // 更新商品的数量状态
                        shopCart.setCartNum(newQty);

                        // 如果这个项已被选中，更新总金额
                        if (selectedPositions.contains(position)) {
                            updateTotalAmount();
                        }
                    }
                });

                // 观察错误信息
                cartNumViewModel.getErrorMessage().observe(lifecycleOwner, new Observer<String>() {
                    @Override
                    public void onChanged(String errorMessage) {
                        // Null and empty error strings are ignored, so only real messages raise a
                        // toast.
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            // API调用失败，显示错误信息
                            ToastUtils.showToast(context, errorMessage);
                        }
                    }
                });
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return goodslist == null ? 0 : goodslist.size();
    }

    /**
     * Looks up all row views once per inflated row; the checkbox id is "checkbox" in the layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goods_picture;
        TextView goods_name;
        TextView goods_price;
        TextView desc;
        TextView quantity_text;
        ImageButton btn_decrease;
        ImageButton btn_increase;
        CheckBox checkBox;
        TextView type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            goods_picture = itemView.findViewById(R.id.goods_picture);
            goods_name = itemView.findViewById(R.id.goods_name);
            goods_price = itemView.findViewById(R.id.goods_price);
            desc = itemView.findViewById(R.id.desc);
            quantity_text = itemView.findViewById(R.id.quantity_text);
            btn_decrease = itemView.findViewById(R.id.btn_decrease);
            btn_increase = itemView.findViewById(R.id.btn_increase);
            checkBox = itemView.findViewById(R.id.checkbox);
            type = itemView.findViewById(R.id.type);
        }
    }
}
