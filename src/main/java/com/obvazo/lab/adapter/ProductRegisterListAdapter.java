/*
 * Lists products with a per-row quantity stepper and a SKU picker. Two arrays, quantities and
 * selectedSkuIds, are indexed like goodslist and rebuilt whenever the list is set. Every quantity
 * starts at zero and every SKU starts at the product's first attribute value id, or -1 when it has
 * none. The plus and minus buttons change a count and push a recomputed total to the
 * OnTotalAmountListener, and the SKU popup writes the chosen id back. getTotalAmount and
 * getNonZeroQuantityItems read the arrays to give the caller the total and the chosen lines.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.user.ProductRegister;
import com.obvazo.lab.util.LoadImg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductRegisterListAdapter extends RecyclerView.Adapter<ProductRegisterListAdapter.ViewHolder>{

    private Context context;

    private int resource;

    private List<ProductRegister> goodslist;
    /**
     * Index i belongs to goodslist.get(i); with a null list given to the constructor, both arrays
     * stay null.
     */
    private int[] quantities; // 存储每个商品的数量
    private int[] selectedSkuIds; // 存储每个商品选中的SKU ID

    private int selectedPosition = -1;

    private OnButtonClickListener buttonClickListener;
    private OnTotalAmountListener totalAmountListener;

    public ProductRegisterListAdapter(Context context, int resource, List<ProductRegister> goodslist) {
        this.context = context;
        this.resource = resource;
        this.goodslist = goodslist;
        if (goodslist != null) {
            quantities = new int[goodslist.size()];
            selectedSkuIds = new int[goodslist.size()];
            for (int i = 0; i < goodslist.size(); i++) {
                quantities[i] = 0;
                ProductRegister item = goodslist.get(i);
                if (item != null && item.getProductAttrValue() != null && !item.getProductAttrValue().isEmpty()) {
                    // The default SKU is the first attribute value's id; -1 is stored when the
                    // product has no values or is null.
                    selectedSkuIds[i] = item.getProductAttrValue().get(0).getId();
                } else {
                    selectedSkuIds[i] = -1;
                }
            }
        }
    }


    /**
     * Resets every count to zero and every SKU to the default, so earlier choices are dropped. A
     * null list keeps the old arrays, but getItemCount then returns zero.
     */
    public void setList(List<ProductRegister> goodslist) {
        this.goodslist = goodslist;
        // 更新数量数组
        if (goodslist != null) {
            quantities = new int[goodslist.size()];
            selectedSkuIds = new int[goodslist.size()];
            for (int i = 0; i < goodslist.size(); i++) {
                quantities[i] = 0;
                ProductRegister item = goodslist.get(i);
                if (item != null && item.getProductAttrValue() != null && !item.getProductAttrValue().isEmpty()) {
                    selectedSkuIds[i] = item.getProductAttrValue().get(0).getId();
                } else {
                    selectedSkuIds[i] = -1;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更新总金额并通知监听器
     */
    private void updateTotalAmount() {
        if (totalAmountListener != null) {
            totalAmountListener.onTotalAmountChanged(getTotalAmount());
        }
    }

    /**
     * 计算所有商品的总金额
     * 总金额等于每个商品价格乘以该商品的选中数量的累加和
     * @return 总金额
     */
    public BigDecimal getTotalAmount() {
        // Sums price times quantity over every row. For prices "￥ 12.50" and "3" with quantities 2
        // and 1, it gives 25.00 plus 3, which is 28.00.
        BigDecimal total = BigDecimal.ZERO;
        if (goodslist == null) {
            return total;
        }
        for (int i = 0; i < goodslist.size(); i++) {
            ProductRegister product = goodslist.get(i);
            BigDecimal price = parsePrice(product.getPrice());
            int quantity = quantities[i];
            total = total.add(price.multiply(new BigDecimal(quantity)));
        }
        return total;
    }

    /**
     * 解析价格字符串，去除货币符号和空格
     * @param priceStr 价格字符串
     * @return 解析后的 BigDecimal 值
     */
    private BigDecimal parsePrice(String priceStr) {
        // Keeps only digits, dots and minus signs, so "￥ 12.50" becomes "12.50". Empty input,
        // input with nothing left after stripping, or a leftover that BigDecimal rejects such as
        // "1.2.3" gives zero.
        if (priceStr == null || priceStr.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            // 去除货币符号和空格
            String cleaned = priceStr.replaceAll("[^\\d.-]", "");
            if (cleaned.isEmpty()) {
                return BigDecimal.ZERO;
            }
            return new BigDecimal(cleaned);
        } catch (Exception e) {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnTotalAmountListener(OnTotalAmountListener listener) {
        this.totalAmountListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    // 获取数量不为0的商品信息和数量
    public List<ProductWithQuantity> getNonZeroQuantityItems() {
        List<ProductWithQuantity> result = new ArrayList<>();
        if (goodslist != null && quantities != null && selectedSkuIds != null) {
            for (int i = 0; i < goodslist.size(); i++) {
                int quantity = quantities[i];
                if (quantity > 0) {
                    ProductRegister product = goodslist.get(i);
                    int selectedSkuId = selectedSkuIds[i];
                    result.add(new ProductWithQuantity(product, quantity, selectedSkuId));
                }
            }
        }
        return result;
    }

    // 商品与数量的封装类
    public static class ProductWithQuantity {
        private ProductRegister product;
        private int quantity;
        private int productAttrUnique;

        public ProductWithQuantity(ProductRegister product, int quantity, int productAttrUnique) {
            this.product = product;
            this.quantity = quantity;
            this.productAttrUnique = productAttrUnique;
        }

        public ProductRegister getProduct() {
            return product;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getProductAttrUnique() {
            return productAttrUnique;
        }
    }

    /**
     * Shows the product's SKUs in a popup anchored on the SKU label. Each menu item id is its
     * index in skuList, so a click maps straight back to the name and the id; the third SKU has id
     * 2 and reads skuName.get(2). A null list shows nothing.
     */
    private void showNameListDialog(ViewHolder holder, int position, List<ProductRegister.ProductAttrValue> skuList) {
        if (skuList == null) {
            return;
        }

        // 创建名称数组
        List<String> skuName = new ArrayList<>();
        List<Integer> skuId = new ArrayList<>();

        for (ProductRegister.ProductAttrValue productAttrValue : skuList) {
            skuName.add(productAttrValue.getSku());
            skuId.add(productAttrValue.getId());
        }

        PopupMenu popupMenu = new PopupMenu(context, holder.goods_sku);


        String[] names = skuName.toArray(new String[0]);

        // 动态添加菜单项
        for (int i = 0; i < names.length; i++) {
            popupMenu.getMenu().add(0, i, i, names[i]);
        }

        // 设置菜单项点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getItemId();
                holder.goods_sku.setText(skuName.get(index));
                // 更新选中的SKU ID
                if (selectedSkuIds != null && position < selectedSkuIds.length) {
                    selectedSkuIds[position] = skuId.get(index);
                }
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ProductRegister goods = goodslist.get(position);

        holder.goods_name.setText(goods.getName());


        LoadImg.loadImage(holder.goods_picture,goods.getImage());

        holder.goods_price.setText("￥ " + goods.getPrice());

        // The label shows the row's chosen SKU, and nothing for a product without SKUs.
        holder.goods_sku.setText("");
        if (goods.getProductAttrValue() != null &&
            !goods.getProductAttrValue().isEmpty()){
            for (ProductRegister.ProductAttrValue value : goods.getProductAttrValue()) {
                // Compares each value's id with the row's stored SKU id; if several values share
                // that id, the last one sets the label.
                if (value.getId() == selectedSkuIds[position]) {
                    holder.goods_sku.setText(value.getSku());
                }
            }
        }


        // 设置SKU点击事件
        holder.goods_sku.setOnClickListener(v -> {
            // The position and the product are captured at bind time and are replaced on the next
            // bind of this view.
            showNameListDialog(holder, position, goods.getProductAttrValue());
        });

        // 增加按钮点击事件
        holder.btn_increase.setOnClickListener(v -> {
            // Counts only rise here with no upper limit; the total is pushed after every press.
            quantities[position]++;
            holder.quantity_text.setText(String.valueOf(quantities[position]));
            updateTotalAmount();
        });

        // 减少按钮点击事件
        holder.btn_decrease.setOnClickListener(v -> {
            // A press at zero is ignored, so a count never goes negative and no total is sent.
            if (quantities[position] > 0) {
                quantities[position]--;
                holder.quantity_text.setText(String.valueOf(quantities[position]));
                updateTotalAmount();
            }
        });

        // 设置当前数量（从保存的数组中获取）
        holder.quantity_text.setText(String.valueOf(quantities[position]));

    }

    /**
     * 总金额变化监听器接口
     */
    public interface OnTotalAmountListener {
        void onTotalAmountChanged(BigDecimal totalAmount);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView view);
    }

    @Override
    public int getItemCount() {
        if(goodslist==null){
            return 0;
        }else{
            return goodslist.size();
        }

    }

    /**
     * Finds the picture, labels, quantity text and both stepper buttons once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goods_picture;
        TextView goods_name;
        TextView goods_price;
        TextView goods_sku;
        TextView quantity_text;
        ImageButton btn_decrease;
        ImageButton btn_increase;
        public ViewHolder(View view) {
            super(view);

            goods_picture = view.findViewById(R.id.goods_picture);
            goods_name = view.findViewById(R.id.goods_name);
            goods_price = view.findViewById(R.id.goods_price);
            goods_sku = view.findViewById(R.id.goods_sku);
            quantity_text = view.findViewById(R.id.quantity_text);
            btn_decrease = view.findViewById(R.id.btn_decrease);
            btn_increase = view.findViewById(R.id.btn_increase);
        }
    }
}
