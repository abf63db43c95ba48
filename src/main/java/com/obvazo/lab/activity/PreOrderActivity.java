/*
 * Shows an order preview named by the "orderNo" intent extra, lets the user pick a delivery
 * address and submits the order for payment. initView binds views, reads orderNo, creates the view
 * models and a vertical list adapter, then calls loadDetail. loadDetail fills the goods, fees,
 * discounts and totals from the first merchant entry, and loads the saved address when the preview
 * carries a non-zero id. Tapping the address area opens AddressManagementActivity for a result.
 * onActivityResult shows the chosen address, stores its id and requests a price recomputation that
 * overwrites freight and totals. createOrder submits addressId, remark and orderNo and opens
 * PayActivity with the returned order number and pay price.
 */
package com.obvazo.lab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obvazo.lab.adapter.PreOrderGoodsListAdapter;
import com.obvazo.lab.entity.request.ComputedPriceRequest;
import com.obvazo.lab.entity.request.OrderCreateRequest;
import com.obvazo.lab.entity.response.order.ComputedPriceResponse;
import com.obvazo.lab.entity.response.order.OrderCreateResponse;
import com.obvazo.lab.entity.response.order.PreOrderResponse;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.viewmodel.order.ComputedPriceViewModel;
import com.obvazo.lab.viewmodel.order.OrderCreateViewModel;
import com.obvazo.lab.viewmodel.order.PreOrderDetailViewModel;
import com.obvazo.lab.viewmodel.user.AddressDetailViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PreOrderActivity extends BaseActivity {
    /**
     * Tags the address-picker launch so onActivityResult can recognise its reply.
     */
    private static final int REQUEST_CODE_ADDRESS = 1;

    private ImageView back;
    private TextView store_discount, total_price, fee, express_delivery, remark_information, order_now, address_text, user_name, user_phone,
            address_detail, status, total_prices, platform_coupon, total_freight_price;
    private LinearLayout address_container, address_container2, total_freight_fee_container;
    private RecyclerView product_list;

    private PreOrderDetailViewModel preOrderViewModel;

    private PreOrderGoodsListAdapter preOrderGoodsListAdapter;

    private OrderCreateViewModel orderCreateViewModel;

    private AddressDetailViewModel addressDetailViewModel;

    private ComputedPriceViewModel computedPriceViewModel;

    /**
     * Set from the preview response or from a picked address, then sent with the price
     * recomputation and with order creation; it stays null if neither supplies one.
     */
    private Integer addressId;
    /**
     * Taken from the launching intent and used as the key for the detail load, the price
     * recomputation and order creation.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_pre_order);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        back = findViewById(R.id.back);
        address_text = findViewById(R.id.address_text);
        express_delivery = findViewById(R.id.express_delivery);
        fee = findViewById(R.id.fee);
        store_discount = findViewById(R.id.store_discount);
        remark_information = findViewById(R.id.remark_information);
        total_price = findViewById(R.id.total_price);
        platform_coupon = findViewById(R.id.platform_coupon);
        address_container2 = findViewById(R.id.address_container2);
        address_container = findViewById(R.id.address_container);
        total_prices = findViewById(R.id.total_prices);
        order_now = findViewById(R.id.order_now);
        product_list = findViewById(R.id.product_list);
        user_name = findViewById(R.id.user_name);
        user_phone = findViewById(R.id.user_phone);
        status = findViewById(R.id.status);
        address_detail = findViewById(R.id.address_detail);
        total_freight_price = findViewById(R.id.total_freight_price);
        total_freight_fee_container = findViewById(R.id.total_freight_fee_container);


        // Read before loadDetail at the end of initView, because that query is keyed by it.
        orderNo = getIntent().getStringExtra("orderNo");

        preOrderViewModel = new ViewModelProvider(this).get(PreOrderDetailViewModel.class);
        orderCreateViewModel = new ViewModelProvider(this).get(OrderCreateViewModel.class);
        addressDetailViewModel = new ViewModelProvider(this).get(AddressDetailViewModel.class);
        computedPriceViewModel = new ViewModelProvider(this).get(ComputedPriceViewModel.class);

        // Created with no list; loadDetail supplies the items through setList once the preview
        // arrives.
        preOrderGoodsListAdapter = new PreOrderGoodsListAdapter(this, R.layout.layout_order_item, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        product_list.setLayoutManager(layoutManager);
        product_list.setAdapter(preOrderGoodsListAdapter);
        loadDetail();
    }

    private void initListener() {
        back.setOnClickListener(v -> {
            finish();
        });

        order_now.setOnClickListener(v -> {
            createOrder();
        });

        address_container.setOnClickListener(v -> {
            Intent intent = new Intent(PreOrderActivity.this, AddressManagementActivity.class);
            intent.putExtra("isSelect", true);
            // The chosen address comes back in onActivityResult under REQUEST_CODE_ADDRESS.
            startActivityForResult(intent, REQUEST_CODE_ADDRESS);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the displayed address and addressId
        // unchanged.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("name");
            String phone = data.getStringExtra("phone");
            String address = data.getStringExtra("address");
            // A result without "addressId" yields 0, which is stored and sent as the address id.
            Integer id = data.getIntExtra("addressId", 0);
            address_container2.setVisibility(View.VISIBLE);
            user_name.setText(name);
            user_phone.setText(phone);
            address_detail.setText(address);
            this.addressId = id;

            boolean isDefault = data.getBooleanExtra("isDefault", false);
            // The "[默认]" label is shown only when the result marks the address as default;
            // otherwise it is removed from the layout.
            if (isDefault) {
                status.setText("[默认]");
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
            // The same fixed merchant values (4, "", 1, 0) are sent again by createOrder.
            ComputedPriceRequest.OrderMerchantRequest orderMerchantRequest = new ComputedPriceRequest.OrderMerchantRequest(4, "", 1, 0);

            List<ComputedPriceRequest.OrderMerchantRequest> orderMerchantRequestList = new ArrayList<>();

            orderMerchantRequestList.add(orderMerchantRequest);

            // The recomputation uses the newly picked addressId and this preview's orderNo, so
            // freight can change with the destination.
            ComputedPriceRequest computedPriceRequest = new ComputedPriceRequest(addressId, false, orderMerchantRequestList, 0, orderNo);

            computedPriceViewModel.getList(computedPriceRequest).observe(PreOrderActivity.this, new Observer<ComputedPriceResponse>() {
                @Override
                public void onChanged(ComputedPriceResponse computedPriceResponse) {
                    // Fees are compared as text, so only the exact string "0" hides the total
                    // freight row; any other value is shown with a ￥ prefix.
                    if(!Objects.equals(computedPriceResponse.getFreightFee(), "0")) {
                        total_freight_price.setText("￥" + computedPriceResponse.getFreightFee());
                        total_freight_fee_container.setVisibility(View.VISIBLE);
                        total_freight_price.setVisibility(View.VISIBLE);
                    }else {
                        total_freight_fee_container.setVisibility(View.GONE);
                    }

                    // Only the first merchant in the recomputed response sets the fee label; a "0"
                    // there shows the free-shipping text.
                    if(!Objects.equals(computedPriceResponse.getMerOrderResponseList().get(0).getFreightFee(), "0")) {
                        fee.setText(computedPriceResponse.getMerOrderResponseList().get(0).getFreightFee());
                    }else {
                        fee.setText("免运费");
                    }

                    // Both totals take the recomputed pay fee, as loadDetail sets both.
                    total_price.setText("￥" + computedPriceResponse.getPayFee());
                    total_prices.setText("￥" + computedPriceResponse.getPayFee());
                }
            });
        }
    }

    private void loadDetail() {
        preOrderViewModel.getData(orderNo).observe(PreOrderActivity.this, new Observer<PreOrderResponse>() {
            @Override
            public void onChanged(PreOrderResponse preOrderResponse) {
                // The preview's own address id overwrites the field; the address is looked up only
                // when it is present and non-zero, otherwise the placeholder text stays.
                addressId = preOrderResponse.getAddressId();
                if (addressId != null && addressId != 0) {
                    loadAddress();
                }
                // Only the first merchant's items are listed, so the preview is expected to hold
                // at least one merchant entry.
                preOrderGoodsListAdapter.setList(preOrderResponse.getMerchantInfoList().get(0).getOrderInfoList());
                // The merchant-level freight drives the total freight price, while the order-level
                // freight below drives the fee label.
                if(!Objects.equals(preOrderResponse.getMerchantInfoList().get(0).getFreightFee(), "0")) {
                    total_freight_price.setText("￥" + preOrderResponse.getMerchantInfoList().get(0).getFreightFee());
                    total_freight_price.setVisibility(View.VISIBLE);
                }else {
                    total_freight_price.setVisibility(View.GONE);
                }

                if(!Objects.equals(preOrderResponse.getFreightFee(), "0")) {
                    fee.setText("￥" + preOrderResponse.getFreightFee());
                }else {
                    fee.setText("免运费");
                }

                // Only shipping type 1 changes the delivery label; other values keep the layout's
                // default text.
                if (preOrderResponse.getMerchantInfoList().get(0).getShippingType() == 1) {
                    express_delivery.setText("快递配送");
                }
                // The coupon and platform-coupon labels change only for non-"0" amounts, otherwise
                // the layout defaults remain.
                if (!Objects.equals(preOrderResponse.getCouponFee(), "0")) {
                    store_discount.setText("￥" + preOrderResponse.getCouponFee());
                }

                total_price.setText("￥" + preOrderResponse.getPayFee());
                if (!Objects.equals(preOrderResponse.getPlatCouponFee(), "0")) {
                    platform_coupon.setText("￥" + preOrderResponse.getPlatCouponFee());
                }
                total_prices.setText("￥" + preOrderResponse.getPayFee());
            }
        });
    }

    /**
     * Uses the addressId field as it is at call time, which loadDetail has just set.
     */
    private void loadAddress() {
        addressDetailViewModel.getList(addressId).observe(PreOrderActivity.this, new Observer<Address>() {
            @Override
            public void onChanged(Address address) {
                if (address != null) {
                    // Swaps the "choose address" placeholder for the filled address block.
                    address_text.setVisibility(View.GONE);
                    address_container2.setVisibility(View.VISIBLE);
                    user_name.setText(address.getRealName());
                    user_phone.setText(address.getPhone());
                    if (address.getDefault()) {
                        status.setText("[默认]");
                    } else {
                        status.setVisibility(View.GONE);
                    }
                    // The parts are joined without separators, in the order province, city,
                    // street, detail.
                    String addressText = address.getProvince() + address.getCity() + address.getStreet() + address.getDetail();

                    address_detail.setText(addressText);
                }
            }
        });
    }

    /**
     * Submits whatever addressId is currently held, either the preview's or the last one picked,
     * together with the typed remark.
     */
    private void createOrder() {
        String remark = remark_information.getText().toString();

        List<OrderCreateRequest.OrderMerchantRequest> orderMerchantRequestList = new ArrayList<>();

        orderMerchantRequestList.add(new OrderCreateRequest.OrderMerchantRequest(4, "", 1, 0));
        OrderCreateRequest orderCreateRequest = new OrderCreateRequest(addressId, remark, false, orderMerchantRequestList, 0, orderNo, "");

        orderCreateViewModel.getData(orderCreateRequest).observe(PreOrderActivity.this, new Observer<OrderCreateResponse>() {
            @Override
            public void onChanged(OrderCreateResponse orderCreateResponse) {
                // This local orderNo is the number returned by order creation and shadows the
                // field holding the preview's number.
                String orderNo = orderCreateResponse.getOrderNo();
                String price = orderCreateResponse.getPayPrice();

                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("payPrice", price);
                // This activity is not finished, so Back from PayActivity returns to the preview.
                startActivity(intent);
            }
        });
    }
}
