/*
 * Lists the products that can be ordered for a registration, keeps a running total, and turns the
 * chosen quantities into a pre-order. The product query uses riseCapaId and capaId from the
 * launching Intent. The order button feeds the adapter's non-zero items into
 * processItemsSequentially, which handles one item at a time: add it to the cart, reset that cart
 * entry, then record its cart id in orderDetails. After the last item, the collected ids and the
 * registration fields from the Intent go into one pre-order request. A successful response opens
 * PreOrderActivity with the returned order number.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.ProductRegisterListAdapter;
import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.entity.request.CartResetRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.shopcart.PreOrderResponse;
import com.obvazo.lab.model.shopcart.ShopCartId;
import com.obvazo.lab.model.user.ProductRegister;
import com.obvazo.lab.repository.shopcart.ShopCartRepository;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.shopcart.CartAddViewModel;
import com.obvazo.lab.viewmodel.shopcart.PreOrderViewModel;
import com.obvazo.lab.viewmodel.user.ProductRegisterViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RegisterGoodsActivity extends BaseActivity {
    private RecyclerView product_list;
    private TextView total_price, order_now;

    private ProductRegisterListAdapter productRegisterListAdapter;

    private ProductRegisterViewModel productRegisterViewModel;

    /**
     * Falls back to 0 when the Intent has no such extra; it is only used as a filter for the
     * product list query.
     */
    private Integer riseCapaId;

    /**
     * Each of these is null when its extra is missing. They are copied into the pre-order's
     * RegisterInfo, and capaId is also parsed there as an integer.
     */
    private String capaId, mobile, paccount, raccount, username;
    /**
     * Read with a default of 0 and sent unchanged in RegisterInfo.
     */
    private Integer node;

    private PreOrderViewModel preOrderViewModel;

    private ShopCartRepository shopCartRepository;

    private CartAddViewModel cartAddViewModel;

    /**
     * Cart ids gathered by processItemsSequentially. Each tap on the order button starts it empty.
     */
    private List<ShopCartId> orderDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_register_goods);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();    // 初始化数据
        initListener(); //初始化事件
    }

    private void initView() {
        // 从Intent中获取默认的riseCapaId和capaId
        riseCapaId = getIntent().getIntExtra("riseCapaId", 0);
        capaId = getIntent().getStringExtra("capaId");
        // 初始化其他成员变量
        mobile = getIntent().getStringExtra("mobile");
        paccount = getIntent().getStringExtra("paccount");
        raccount = getIntent().getStringExtra("raccount");
        username = getIntent().getStringExtra("username");
        node = getIntent().getIntExtra("node", 0);

        product_list = findViewById(R.id.product_list);
        total_price = findViewById(R.id.total_price);
        order_now = findViewById(R.id.order_now);
        preOrderViewModel = new ViewModelProvider(this).get(PreOrderViewModel.class);
        shopCartRepository = new ShopCartRepository();
        cartAddViewModel = new ViewModelProvider(this).get(CartAddViewModel.class);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        productRegisterViewModel = new ViewModelProvider(this).get(ProductRegisterViewModel.class);
        // The adapter starts with no rows; loadProductList supplies them through setList.
        productRegisterListAdapter = new ProductRegisterListAdapter(this, R.layout.layout_product_register_item, null);
        product_list.setLayoutManager(linearLayoutManager);
        product_list.setAdapter(productRegisterListAdapter);

        // The list fills in when the LiveData emits, not during this call. Rows arrive later
        // through the observer in loadProductList.
        loadProductList();  // 初始化商品列表数据

        productRegisterListAdapter.setOnTotalAmountListener(new ProductRegisterListAdapter.OnTotalAmountListener() {
            @Override
            public void onTotalAmountChanged(BigDecimal totalValue) {
                // Formats to two decimals after the currency sign; for example, a total of 12.5
                // shows as "￥12.50".
                String totalAmount = String.format("￥%.2f", totalValue);
                total_price.setText(totalAmount);
            }
        });
    }

    private void loadProductList() {
        // Tied to this activity's lifecycle, so updates stop when the screen is destroyed.
        productRegisterViewModel.getList(7, riseCapaId, capaId).observe(this, new Observer<List<ProductRegister>>() {
            @Override
            public void onChanged(List<ProductRegister> productRegisters) {
                // An empty result leaves the adapter's current rows untouched rather than clearing
                // them.
                if (!productRegisters.isEmpty()) {
                    productRegisterListAdapter.setList(productRegisters);
                }
            }
        });
    }

    private void initListener() {
        order_now.setOnClickListener(v -> {
            // Cleared first so that cart ids from an earlier tap are not submitted again.
            orderDetails.clear();
            processItemsSequentially(productRegisterListAdapter.getNonZeroQuantityItems(), 0);
        });
    }

    /**
     * Works as a callback-driven recursion: each step waits for the add callback and then the
     * reset callback before calling itself with currentIndex + 1, so items run strictly in list
     * order. For two items the order is add 0, reset 0, add 1, reset 1, and then index 2 reaches
     * the base case and submits. With no items it submits at once.
     */
    private void processItemsSequentially(List<ProductRegisterListAdapter.ProductWithQuantity> nonZeroQuantityItems, int currentIndex) {
        // 基本情况：当处理完所有项目时
        if (currentIndex >= nonZeroQuantityItems.size()) {

            // 执行最终的方法调用
            PreOrderRequest.RegisterInfo registerInfo = new PreOrderRequest.RegisterInfo(
                    Integer.parseInt(capaId), mobile, node, paccount, raccount, username
            );
            // orderDetails holds only ids whose reset returned code 200. The request is still sent
            // if that list is shorter than the item list, or empty.
            PreOrderRequest preOrderRequest = new PreOrderRequest(orderDetails, "shoppingCart", registerInfo);
            // The order number from the response is passed on as the "orderNo" extra for
            // PreOrderActivity.
            preOrderViewModel.getList(preOrderRequest).observe(this, new Observer<PreOrderResponse>() {
                @Override
                public void onChanged(PreOrderResponse response) {
                    String orderNo = response.getOrderNo();
                    Intent i = new Intent(getApplicationContext(), PreOrderActivity.class);
                    i.putExtra("orderNo", orderNo);
                    startActivity(i);
                }
            });
            // Failures of the pre-order request arrive on this separate error stream and are shown
            // as a toast.
            preOrderViewModel.getErrorMessage().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String errorMessage) {
                    ToastUtils.showToast(RegisterGoodsActivity.this, errorMessage);
                }
            });
            // Ends the chain; nothing below runs once every item has been handled.
            return;
        }

        // 获取当前项目
        ProductRegisterListAdapter.ProductWithQuantity currentItem = nonZeroQuantityItems.get(currentIndex);
        ProductRegister product = currentItem.getProduct();

        // 第一步：添加到购物车
        CartAddRequest cartAddRequest = new CartAddRequest(
                currentItem.getQuantity(),
                null,
                currentItem.getProductAttrUnique(),
                product.getId()
        );

        // 在ViewModel中处理LiveData回调
        cartAddViewModel.getList(cartAddRequest).observe(this, new Observer<String>() {
            // The string this observer receives becomes the first argument of the reset request.
            // After a successful reset it is parsed as the integer cart id.
            @Override
            public void onChanged(String data) {
                // 第二步：购物车重置
                CartResetRequest cartResetRequest = new CartResetRequest(
                        data,
                        currentItem.getQuantity(),
                        product.getId(),
                        currentItem.getProductAttrUnique()
                );

                // 使用Repository调用（可以直接观察LiveData）
                shopCartRepository.cartReset(cartResetRequest).observeForever(cartResetResponse -> {
                    // The finally block moves the chain on to the next item after a success, a
                    // failure, or an exception from parseInt, so one bad item does not stop the
                    // rest.
                    try {
                        // Only a non-null response with code 200 counts as success. Any other
                        // result shows a toast and adds no id.
                        if (cartResetResponse != null && cartResetResponse.getCode() == 200) {
                            ShopCartId shopCartId = new ShopCartId(Integer.parseInt(data));
                            orderDetails.add(shopCartId);
                        } else {
                            // 错误处理
                            ToastUtils.showToast(RegisterGoodsActivity.this, "网络异常");
                        }
                    } finally {
                        // 无论成功与否，继续处理下一个
                        processItemsSequentially(nonZeroQuantityItems, currentIndex + 1);
                    }
                });
            }
        });
    }
}
