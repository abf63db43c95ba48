/*
 * Shows the signed-in user's shopping cart as a vertical list, with a bottom bar for the selected
 * total and a checkout button, and a manage mode for moving selected items to the collection or
 * deleting them. The adapter owns item selection and reports changes back through two listeners,
 * which keep the select-all checkboxes and the total in step. Each of the three actions gathers
 * the selected cart ids, sends them through its own view model and observes the result on the view
 * lifecycle. Moving and deleting then call loadShopMarket again to refetch the cart, while
 * checkout opens the pre-order screen with the returned order number.
 */
package com.obvazo.lab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.PreOrderActivity;
import com.obvazo.lab.adapter.ShopCartListAdapter;
import com.obvazo.lab.entity.request.MoveCollectionRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.shopcart.PreOrderResponse;
import com.obvazo.lab.model.shopcart.ShopCart;
import com.obvazo.lab.model.shopcart.ShopCartId;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.shopcart.CartDeleteViewModel;
import com.obvazo.lab.viewmodel.shopcart.CartNumViewModel;
import com.obvazo.lab.viewmodel.shopcart.MoveCollectionViewModel;
import com.obvazo.lab.viewmodel.shopcart.PreOrderViewModel;
import com.obvazo.lab.viewmodel.shopcart.ShopCartViewModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopCartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopCartFragment extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private RecyclerView goods_container;
    private ShopCartListAdapter shopCartListAdapter;
    private ShopCartViewModel shopCartViewModel;
    private TextView empty_text;
    /**
     * Two select-all checkboxes, one in the checkout bar and one in the manage bar, always set to
     * the same checked state.
     */
    private CheckBox checkBox1, checkBox2;
    // 底部统计视图
    private TextView tvTotalAmount;
    private TextView total_goods_num;
    private Button btnSettle;
    //管理页面
    private TextView manage;
    /**
     * The settle and manage containers are swapped by the manage toggle, while the operation
     * container holding them is hidden when the cart is empty.
     */
    private LinearLayout manage_container, settle_container, operation_container;
    private TextView move_collection, delete;
    /**
     * These view models come from a ViewModelProvider scoped to this fragment, so they outlive a
     * recreated view.
     */
    private CartNumViewModel cartNumViewModel;
    private MoveCollectionViewModel moveCollectionViewModel;
    private CartDeleteViewModel cartDeleteViewModel;
    private PreOrderViewModel preOrderViewModel;
    public ShopCartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShopCartFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ShopCartFragment newInstance(String param1, String param2) {
        // The arguments bundle is kept by the fragment, so both values survive re-creation by the
        // system through the empty constructor.
        ShopCartFragment fragment = new ShopCartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_cart, container, false);
        // initView must run first, because initListener attaches handlers to the views and adapter
        // that initView assigns.
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        goods_container = view.findViewById(R.id.goods_container);
        empty_text = view.findViewById(R.id.empty_text);
        checkBox1 = view.findViewById(R.id.checkbox1);
        checkBox2 = view.findViewById(R.id.checkbox2);
        tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        total_goods_num = view.findViewById(R.id.total_goods_num);
        btnSettle = view.findViewById(R.id.btnSettle);
        manage = view.findViewById(R.id.manage);
        settle_container = view.findViewById(R.id.settle_container);
        manage_container = view.findViewById(R.id.manage_container);
        operation_container = view.findViewById(R.id.operation_container);
        move_collection = view.findViewById(R.id.move_collection);
        delete = view.findViewById(R.id.delete);
        // 设置线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goods_container.setLayoutManager(layoutManager);
        cartNumViewModel = new ViewModelProvider(this).get(CartNumViewModel.class);
        moveCollectionViewModel = new ViewModelProvider(this).get(MoveCollectionViewModel.class);
        cartDeleteViewModel = new ViewModelProvider(this).get(CartDeleteViewModel.class);
        preOrderViewModel = new ViewModelProvider(this).get(PreOrderViewModel.class);
        // The adapter starts with a null list and receives its data from loadShopMarket, and it is
        // given cartNumViewModel and this fragment as well.
        shopCartListAdapter = new ShopCartListAdapter(getContext(), R.layout.shop_cart_item, null, cartNumViewModel, this);
        shopCartListAdapter.setOnSelectAllListener(new ShopCartListAdapter.OnSelectAllListener() {
            @Override
            public void onSelectAllChanged(boolean isAllSelected) {
                // Fired by the adapter when its selection changes, so that ticking every row by
                // hand also ticks both select-all boxes.
                checkBox1.setChecked(isAllSelected);
                checkBox2.setChecked(isAllSelected);
            }
        });
        shopCartListAdapter.setOnTotalAmountListener(new ShopCartListAdapter.OnTotalAmountListener() {
            @Override
            public void onTotalAmountChanged(BigDecimal totalAmount) {

                // For a BigDecimal, %.2f rounds half up, so a total of 12.345 shows as ￥12.35.
                String amountText = String.format("￥%.2f", totalAmount);
                tvTotalAmount.setText(amountText);
                // Checkout is enabled only for a strictly positive total, so a zero total or an
                // empty selection leaves the button disabled.
                btnSettle.setEnabled(totalAmount.compareTo(BigDecimal.ZERO) > 0);
                // The label shows the adapter's selected count only when the total is positive:
                // for example, three selected goods show 去结算(3), while zero shows plain 结算.
                btnSettle.setText(totalAmount.compareTo(BigDecimal.ZERO) > 0 ?
                        "去结算(" + shopCartListAdapter.getSelectedGoodsCount() + ")" : "结算");
            }
        });
        goods_container.setAdapter(shopCartListAdapter);
        // This must be assigned before loadShopMarket, which reads it on the next line.
        shopCartViewModel = new ViewModelProvider(this).get(ShopCartViewModel.class);
        loadShopMarket();
    }

    private void initListener() {
        // Both checkboxes hand the click to the adapter instead of reading their own state, and
        // the adapter then reports back through onSelectAllChanged.
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopCartListAdapter.toggleSelectAll();
            }
        });
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopCartListAdapter.toggleSelectAll();
            }
        });
        manage.setOnClickListener(v -> {
            // The mode is read back from the label's current text, so this toggle only works while
            // R.string.manage resolves to exactly this literal.
            boolean isManaging = manage.getText().toString().equals("管理");
            if (isManaging) {
                settle_container.setVisibility(View.GONE);
                manage_container.setVisibility(View.VISIBLE);
                manage.setText(R.string.cancel);
            } else {
                settle_container.setVisibility(View.VISIBLE);
                manage_container.setVisibility(View.GONE);
                manage.setText(R.string.manage);
            }
        });
        move_collection.setOnClickListener(v -> {
            // Selection lives in the adapter, which returns the selected cart rows here.
            List<ShopCart> shopCarts = shopCartListAdapter.getSelectedItems();
            if (shopCarts.isEmpty()) {
                ToastUtils.showToast(getContext(), "请选择商品");
                return;
            }
            // The request carries only the numeric cart-row ids, in the adapter's order.
            List<Integer> cartItemIds = new ArrayList<>();
            for (ShopCart cart : shopCarts) {
                cartItemIds.add(cart.getId());
            }
            MoveCollectionRequest moveCollectionRequest = new MoveCollectionRequest(cartItemIds);
            // Any emitted value, whatever its code, triggers a full reload of the cart so that
            // moved items drop out of the list.
            moveCollectionViewModel.getList(moveCollectionRequest).observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String code) {
                    loadShopMarket();
                }
            });
            // Empty or null error messages are ignored, so only real failures raise a toast.
            moveCollectionViewModel.getErrorMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String message) {
                    if (message != null && !message.isEmpty()) {
                        ToastUtils.showToast(getContext(), message);
                    }
                }
            });
        });
        delete.setOnClickListener(v -> {
            List<ShopCart> shopCarts = shopCartListAdapter.getSelectedItems();
            if (shopCarts.isEmpty()) {
                ToastUtils.showToast(getContext(), "请选择商品");
                return;
            }
            List<Integer> cartItemIds = new ArrayList<>();
            for (ShopCart cart : shopCarts) {
                cartItemIds.add(cart.getId());
            }
            // Deletion reuses the id-list request type from the move action and sends it through
            // cartDeleteViewModel.
            MoveCollectionRequest moveCollectionRequest = new MoveCollectionRequest(cartItemIds);
            cartDeleteViewModel.getList(moveCollectionRequest).observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String code) {
                    // Reloading after a delete refreshes the list, the empty state and the goods
                    // count in one pass.
                    loadShopMarket();
                }
            });
            cartDeleteViewModel.getErrorMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String message) {
                    if (message != null && !message.isEmpty()) {
                        ToastUtils.showToast(getContext(), message);
                    }
                }
            });
        });
        // The empty-selection guard matters even though the button is disabled at a zero total,
        // because selected items may still add up to zero.
        btnSettle.setOnClickListener(v -> {
            List<ShopCart> shopCarts = shopCartListAdapter.getSelectedItems();
            if (shopCarts.isEmpty()) {
                ToastUtils.showToast(getContext(), "请选择商品");
                return;
            }
            List<ShopCartId> shopCartIds = new ArrayList<>();
            for (ShopCart cart : shopCarts) {
                // Each id is wrapped in its own ShopCartId object, unlike the move and delete
                // requests, which send bare integers.
                shopCartIds.add(new ShopCartId(cart.getId()));
            }
            // The second argument is a fixed source tag telling the pre-order request that the
            // items come from the cart.
            PreOrderRequest preOrderRequest = new PreOrderRequest(shopCartIds, "shoppingCart");
            preOrderViewModel.getList(preOrderRequest).observe(getViewLifecycleOwner(), new Observer<PreOrderResponse>() {
                @Override
                public void onChanged(PreOrderResponse preOrderResponse) {
                    // 跳转到预下单页面
                    Intent intent = new Intent(getContext(), PreOrderActivity.class);
                    // Only the order number is passed to PreOrderActivity.
                    intent.putExtra("orderNo", preOrderResponse.getOrderNo());
                    startActivity(intent);
                }
            });
            preOrderViewModel.getErrorMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String message) {
                    if (message != null && !message.isEmpty()) {
                        ToastUtils.showToast(getContext(), message);
                    }
                }
            });
        });
    }


    private void loadShopMarket() {
        // Observers are tied to the view lifecycle, so they stop receiving updates once the
        // fragment's view is destroyed.
        shopCartViewModel.getList().observe(getViewLifecycleOwner(), new Observer<List<ShopCart>>() {
            @Override
            public void onChanged(List<ShopCart> shopCarts) {
                // 检查是否有数据
                if (shopCarts.isEmpty()) {
                    // 没有数据，显示空提示并隐藏操作栏
                    empty_text.setVisibility(View.VISIBLE);
                    // Hiding the operation container also hides both the checkout and manage bars
                    // for an empty cart.
                    operation_container.setVisibility(View.GONE);
                } else {
                    // 有数据，显示操作栏
                    empty_text.setVisibility(View.GONE);
                    operation_container.setVisibility(View.VISIBLE);
                }
                // 刷新列表数据
                shopCartListAdapter.setList(shopCarts);
                // The count adds up cart quantities, not rows: two rows with quantities 2 and 3
                // give 共5件商品.
                Integer sum = 0;
                for (ShopCart shopCart : shopCarts) {
                    sum += shopCart.getCartNum();
                }
                // An empty cart shows 共0件商品, because the loop never runs.
                total_goods_num.setText("共" + sum + "件商品");
            }
        });
    }
}
