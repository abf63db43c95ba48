/*
 * Shows one order looked up by the orderNo intent extra. initView binds the views, creates the
 * repository and view model, starts loadOrderDetail and attaches the goods adapter; the observer
 * in loadOrderDetail later fills the fields from the returned order. Recipient, remark and goods
 * fields come from the first merchant order and its first order line, while status, number, times
 * and amounts come from the order itself. The delete and cancel buttons open the same custom
 * confirmation layout and, on confirmation, call the repository and toast either a fixed text or
 * the server message, depending on whether the response code is 200; of the two, only a successful
 * delete closes the activity.
 */
package com.obvazo.lab.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.adapter.PreOrderGoodsListAdapter;
import com.obvazo.lab.repository.order.OrderRepository;
import com.obvazo.lab.util.CopyToClib;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.view.OrderStatusView;
import com.obvazo.lab.viewmodel.order.OrderDetailViewModel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class OrderDetailActivity extends BaseActivity {
    private LinearLayout pay_status_container,pay_method_container,discount_container;

    private TextView  order_status_text, order_create_time;
    private TextView user_name, user_phone, user_address;
    private TextView goods_name, goods_desc, goods_price;
    private TextView goods_number;
    private ImageView goods_image;
    private TextView  order_number, create_time, pay_status, pay_method, buyer_remark;
    private TextView total_price,pay_money,user_account,discount_price;

    private RecyclerView goods_list;
    // 订单状态说明列表，按状态值索引
    private static final List<String> DEFAULT_STATUS_LIST = Arrays.asList(
            "\u5f85\u652f\u4ed8",    // 索引 0
            "\u5f85\u53d1\u8d27",    // 索引 1
            "\u90e8\u5206\u53d1\u8d27",    // 索引 2
            "\u5f85\u6838\u9500",    // 索引 3
            "\u5f85\u6536\u8d27",    // 索引 4
            "\u5df2\u6536\u8d27", // 索引 5
            "\u5df2\u5b8c\u6210",    // 索引 6
            "",    // 索引 7
            "",    // 索引 8
            "\u5df2\u53d6\u6d88"     // 索引 9
    );

    /**
     * Delete and cancel go through this repository directly, while the detail load goes through
     * orderDetailViewModel.
     */
    private OrderRepository orderRepository;
    private PreOrderGoodsListAdapter goodsListAdapter;

    private OrderStatusView orderStatusView;
    private OrderDetailViewModel orderDetailViewModel;
    private TextView  see_logistic, cancel_order, delete_order, copy;
    private ImageView back;
    /**
     * Read from the "orderNo" intent extra and passed to getData and to both confirmation dialogs;
     * it is null when the extra is absent.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_order_detail);
        // EdgeToEdge lets the layout draw under the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    private void initView() {
        orderStatusView = findViewById(R.id.order_status);
        order_status_text = findViewById(R.id.order_status_text);
        order_create_time = findViewById(R.id.order_create_time);
        user_name = findViewById(R.id.user_name);
        user_phone = findViewById(R.id.user_phone);
        user_address = findViewById(R.id.user_address);
        goods_image = findViewById(R.id.goods_image);
        goods_name = findViewById(R.id.goods_name);
        goods_number = findViewById(R.id.goods_number);
        goods_desc = findViewById(R.id.goods_desc);
        goods_price = findViewById(R.id.goods_price);
        order_number = findViewById(R.id.order_number);
        create_time = findViewById(R.id.create_time);
        pay_status = findViewById(R.id.pay_status);
        pay_method = findViewById(R.id.pay_method);
        buyer_remark = findViewById(R.id.buyer_remark);
        total_price = findViewById(R.id.total_price);
        pay_money = findViewById(R.id.pay_money);
        user_account = findViewById(R.id.user_account);
        goods_list = findViewById(R.id.goods_list);
        pay_status_container = findViewById(R.id.pay_status_container);
        pay_method_container = findViewById(R.id.pay_method_container);
        discount_container = findViewById(R.id.discount_container);
        discount_price = findViewById(R.id.discount_price);

        delete_order = findViewById(R.id.delete_order);
        cancel_order = findViewById(R.id.cancel_order);
        see_logistic = findViewById(R.id.see_logistic);
        copy = findViewById(R.id.copy);
        back = findViewById(R.id.back);



        orderRepository = new OrderRepository();


        // Must be read before loadOrderDetail, which passes it to getData.
        orderNo = getIntent().getStringExtra("orderNo");

        orderDetailViewModel = new ViewModelProvider(this).get(OrderDetailViewModel.class);

        // Registering the observer before goodsListAdapter is created works because
        // LiveData.observe delivers values only once the activity is at least started, after
        // onCreate has assigned the adapter.
        loadOrderDetail();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL); // 设置为垂直方向

        // Starts with a null list and is filled through setList once the order data arrives.
        goodsListAdapter =  new PreOrderGoodsListAdapter(
                this,
                R.layout.layout_order_item,
                null
        );
        goods_list.setLayoutManager(linearLayoutManager);
        goods_list.setAdapter(goodsListAdapter); // 设置Adapter
    }

    private void initListener() {
        copy.setOnClickListener(v -> {
            // Copies the number as displayed, which is the platform order number when one is
            // present, else orderNo.
            CopyToClib.copy_to_clib(order_number.getText().toString(), this);
        });

        back.setOnClickListener(v->{
            finish();
        });

        delete_order.setOnClickListener(v->{
            // Delete asks for confirmation first; the repository call is made only from the
            // dialog's confirm button.
            showSimpleDialog(orderNo);
        });

        cancel_order.setOnClickListener(v->{
            showSimpleDialogCancel(orderNo);
        });
    }


    public void showSimpleDialog(String orderNo) {
        // 1. 创建Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; the builder's setView attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);
        builder.setView(dialogView);

        // 3. 创建Dialog实例
        AlertDialog dialog = builder.create();

        // 4. 显示对话框
        dialog.show();

        // 5. 获取按钮并设置点击事件
        Button btnPersonal = dialog.findViewById(R.id.btn_personal);
        // The buttons are looked up on the dialog after show(), once its content view holding the
        // custom layout exists.
        Button btnEnterprise = dialog.findViewById(R.id.btn_enterprise);

        TextView dialog_message = dialog.findViewById(R.id.dialog_message);
        // 获取标题TextView并设置标题
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText("");

        // btnEnterprise is the button wired to the delete request below and drawn in R.color.red;
        // btnPersonal only dismisses.
        btnEnterprise.setText("\u786e\u8ba4");
        btnEnterprise.setTextColor(getColor(R.color.red));
        btnPersonal.setText("\u53d6\u6d88");

        dialog_message.setText("\u786e\u5b9a\u5220\u9664\u8be5\u8ba2\u5355?");


            btnEnterprise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // observeForever is not bound to the activity lifecycle, so the callback runs
                    // whenever the response arrives; it closes the dialog, then on code 200 toasts
                    // and finishes, otherwise toasts response.getMessage().
                    orderRepository.orderDelete(orderNo).observeForever(response -> {
                        dialog.dismiss();
                        if(response.getCode() == 200){
                            ToastUtils.showToast(getApplicationContext(),"\u5220\u9664\u6210\u529f");
                            // A deleted order has nothing left to show, so the activity closes.
                            finish();
                        }else{
                            ToastUtils.showToast(getApplicationContext(),response.getMessage());
                        }

                    });

                }
            });


            btnPersonal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});


        // 设置按钮权重

        btnEnterprise.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // Zero width with weight 1 on both buttons splits their LinearLayout row evenly.
        btnPersonal.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

    }
    /**
     * Same dialog as showSimpleDialog with a different message, but confirm calls cancelOrder, and
     * a successful answer only toasts and leaves the activity open.
     */
    public void showSimpleDialogCancel(String orderNo) {
        // 1. 创建Dialog Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. 加载自定义布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);
        builder.setView(dialogView);

        // 3. 创建Dialog实例
        AlertDialog dialog = builder.create();

        // 4. 显示对话框
        dialog.show();

        // 5. 获取按钮并设置点击事件
        Button btnPersonal = dialog.findViewById(R.id.btn_personal);
        Button btnEnterprise = dialog.findViewById(R.id.btn_enterprise);

        TextView dialog_message = dialog.findViewById(R.id.dialog_message);
        // 获取标题TextView并设置标题
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        dialogTitle.setText("");

        btnEnterprise.setText("\u786e\u8ba4");
        btnEnterprise.setTextColor(getColor(R.color.red));
        btnPersonal.setText("\u53d6\u6d88");

        dialog_message.setText("\u786e\u5b9a\u53d6\u6d88\u8be5\u8ba2\u5355?");


        btnEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same response handling as delete, except that code 200 does not finish the
                // activity.
                orderRepository.cancelOrder(orderNo).observeForever(response -> {
                    dialog.dismiss();
                    if(response.getCode() == 200){
                        ToastUtils.showToast(getApplicationContext(),"\u53d6\u6d88\u6210\u529f");
                    }else{
                        ToastUtils.showToast(getApplicationContext(),response.getMessage());
                    }

                });

            }
        });


        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});


        // 设置按钮权重

        btnEnterprise.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        btnPersonal.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

    }

    private void loadOrderDetail() {
        // Statuses that orderStatusView displays as a step; any other status hides the view, e.g.
        // status 2 hides it while status 4 calls setCurrentStatus(4).
        Integer[] shownStatuses = {0, 1, 4, 5,6};
        // Observed with this activity as owner, so the lambda runs while it is at least started
        // and again for each new order value, re-applying the fields.
        orderDetailViewModel.getData(orderNo).observe(this, data -> {

            // shownStatuses is an Integer[], so Arrays.asList yields a list of its five values; an
            // int[] would become a one-element list holding the array, and contains would never
            // match.
            if(Arrays.asList(shownStatuses).contains(data.getStatus())){
                orderStatusView.setCurrentStatus(data.getStatus());
            }else{
                orderStatusView.setVisibility(View.GONE);
            }


            // Expects at least one merchant order with at least one order line, because get(0)
            // throws on an empty list; the goods list shows all lines of the first merchant order.
            goodsListAdapter.setList(data.getMerchantOrderList().get(0).getOrderInfoList());
            // The status is used as the list index: 0 to 9 are valid, and a status outside that
            // range throws IndexOutOfBoundsException.
            order_status_text.setText(DEFAULT_STATUS_LIST.get(data.getStatus()));
            order_create_time.setText(data.getCreateTime());


            user_name.setText(data.getMerchantOrderList().get(0).getRealName());
            user_phone.setText(data.getMerchantOrderList().get(0).getUserPhone());
            user_address.setText(data.getMerchantOrderList().get(0).getUserAddress());

            // The header block shows the first order line on its own, apart from the goods list.
            LoadImg.loadImage(goods_image, data.getMerchantOrderList().get(0).getOrderInfoList().get(0).getImage());
            goods_name.setText(data.getMerchantOrderList().get(0).getOrderInfoList().get(0).getProductName());
            goods_number.setText("\u00d7 " + data.getMerchantOrderList().get(0).getOrderInfoList().get(0).getPayNum());
            goods_desc.setText(data.getMerchantOrderList().get(0).getOrderInfoList().get(0).getSku());
            goods_price.setText("\uffe5" +data.getMerchantOrderList().get(0).getOrderInfoList().get(0).getPrice());

            // The platform order number is shown when non-empty, otherwise getOrderNo().
            if (!data.getPlatOrderNo().isEmpty()) {
                order_number.setText(data.getPlatOrderNo());
            } else {
                order_number.setText(data.getOrderNo());
            }

            create_time.setText(data.getCreateTime());
            if (data.getPaid()) {
                pay_status.setText("\u5df2\u652f\u4ed8");
            } else {
                pay_status.setText("\u672a\u652f\u4ed8");
            }
            // Objects.equals sends a null pay type to the else branch rather than throwing.
            if(Objects.equals(data.getPayType(), "wallet")){
                pay_method.setText("\u8d2d\u7269");
            }else{
                pay_method.setText("");
            }
            buyer_remark.setText(data.getMerchantOrderList().get(0).getUserRemark());
            total_price.setText("\uffe5" + data.getProTotalPrice());
            pay_money.setText("\uffe5" + data.getPayPrice());
            user_account.setText(data.getDealaccount());

            // Status 9 is not in shownStatuses, so the step view is already hidden; this branch
            // also hides the payment rows and reveals delete. Status 6 reveals delete and
            // logistics. delete_order and see_logistic are only made visible here, so for other
            // statuses they keep the layout's visibility.
            if(data.getStatus() == 9 ){
                orderStatusView.setVisibility(View.GONE);
                pay_status_container.setVisibility(View.GONE);
                pay_method_container.setVisibility(View.GONE);
                delete_order.setVisibility(View.VISIBLE);
            }
            if(data.getStatus() == 6 ){
                delete_order.setVisibility(View.VISIBLE);
                see_logistic.setVisibility(View.VISIBLE);
            }


            // Compared as text, so only the exact string "0.00" hides the discount row; any other
            // value, e.g. "5.00", shows it after a minus sign and the currency prefix.
            if(!Objects.equals(data.getCouponPrice(),"0.00")){
                discount_container.setVisibility(View.VISIBLE);
                discount_price.setText("- \uffe5" + data.getCouponPrice());
            }else{
                discount_container.setVisibility(View.GONE);
            }

        });



    }
}
