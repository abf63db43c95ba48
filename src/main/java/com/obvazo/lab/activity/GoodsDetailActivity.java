/*
 * Shows one product, loaded by the id passed in the launching intent, and lets the user favourite
 * it, add it to the cart or buy it at once. The detail response fills an auto-advancing image
 * carousel, the price and title, a styled HTML description in a WebView and a grid of spec
 * thumbnails. Scrolling the page drives a three-tab header with a sliding indicator, and tapping a
 * tab scrolls to that section. The bottom spec sheet sets the spec and quantity
 * (currentProductValue and cartNum), and both the add-to-cart and buy-now requests send those two
 * values. The sheet can only open after the detail response has been stored in localGoodsDetail.
 */
package com.obvazo.lab.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvazo.lab.R;
import com.obvazo.lab.adapter.ImageAdapter;
import com.obvazo.lab.adapter.ItemAdapter;
import com.obvazo.lab.adapter.ProductSwiperAdapter;
import com.obvazo.lab.entity.request.CartAddRequest;
import com.obvazo.lab.entity.request.PreOrderRequest;
import com.obvazo.lab.entity.response.goods.GoodsDetailResponse;
import com.obvazo.lab.entity.response.shopcart.PreOrderResponse;
import com.obvazo.lab.entity.response.shopcart.ShopCartNumResponse;
import com.obvazo.lab.model.goods.ProductValue;
import com.obvazo.lab.model.shopcart.ShopCartId;
import com.obvazo.lab.repository.config.ConfigRepository;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.product.CollectProductViewModel;
import com.obvazo.lab.viewmodel.product.ProductDetailViewModel;
import com.obvazo.lab.viewmodel.shopcart.CartAddViewModel;
import com.obvazo.lab.viewmodel.shopcart.PreOrderViewModel;
import com.obvazo.lab.viewmodel.shopcart.ShopCartNumViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screen is built in onCreate, and all later behaviour comes from click, scroll and LiveData
 * callbacks that share the fields below.
 */
public class GoodsDetailActivity extends BaseActivity {
    /**
     * 存放顶部切换tab的容器
     */
    private LinearLayout tab_container;
    /**
     * 切换tab
     */
    private LinearLayout tab_container2;
    /**
     * 页面滚动容器
     */
    private NestedScrollView nestedScrollView;
    /**
     * 商品tab
     */
    private TextView tabProduct;
    /**
     * 评论tab
     */
    private TextView tabReview;
    /**
     * 详情tab
     */
    private TextView tabDetail;
    /**
     * 指示条
     */
    private View indicator;
    /**
     * 商品定位坐标
     */
    private View anchorProduct;
    /**
     * 评论定位坐标
     */
    private View anchorReview;
    /**
     * 详情定位坐标
     */
    private View anchorDetail;

    /**
     * Row that shows the sku of the chosen spec; tapping it opens the spec sheet.
     */
    private LinearLayout desc_container;

    /**
     * Overlay shown and hidden together with popupWindow; tapping it closes both.
     */
    private View maskView;

    /**
     * Four-column grid of spec thumbnails, shown only when the product has more than one spec.
     */
    private RecyclerView pic_container;

    /**
     * Image carousel fed from the slider image list; tabLayout below it draws one dot per page.
     */
    private ViewPager2 viewPager;
    private TabLayout tabLayout;


    private ImageView back;
    /**
     * First tap opens the spec sheet; a tap while the sheet is visible sends the buy-now request.
     */
    private TextView buy_now;

    /**
     * Bottom action bar; the spec sheet is anchored to its top and offset by its measured height.
     */
    private LinearLayout operation_container;

    /**
     * In-layout spec sheet (a LinearLayout, not an Android PopupWindow) toggled by visibility
     * together with maskView.
     */
    private LinearLayout popupWindow;
    private ImageView close_popup;
    /**
     * Two-column grid of selectable specs inside the sheet, backed by itemAdapter.
     */
    private RecyclerView desc_container2;
    private TextView productName;
    private TextView productPrice;
    private TextView productStock;
    private ImageView productPicture;
    /**
     * Shows the current cartNum; updated by the increase and decrease buttons.
     */
    private TextView quantity_text;
    private ImageButton btn_decrease;

    private ImageButton btn_increase;
    private TextView desc_content;


    private ImageView shopcart;
    private ImageView collect;

    /**
     * Cart count badge; hidden when the count is zero or less, otherwise resized into a square.
     */
    private TextView badgeTextView;

    private FrameLayout shopcart_container;
    /**
     * Renders the product content wrapped in the HTML template built in loadProductDetail.
     */
    private WebView section_content;

    private TextView join_shopcart;

    /**
     * Shows the sku of currentProductValue; set from the first spec on load and updated when a
     * spec is chosen.
     */
    private TextView desc;
    private TextView tv_product_price;
    private TextView tv_product_title;
    private TextView origin_price;

    // 当前选中的tab索引
    private int currentTabIndex = 0;

    // 单个tab的宽度，用于计算指示条位移
    private int tabWidth = 0;

    /**
     * These view models are scoped to this activity by ViewModelProvider(this) in initViews; each
     * request method returns something observed with this activity as lifecycle owner.
     */
    private ProductDetailViewModel productDetailViewModel;
    private CollectProductViewModel collectProductViewModel;
    private ShopCartNumViewModel shopCartNumViewModel;

    private CartAddViewModel cartAddViewModel;
    private PreOrderViewModel preOrderViewModel;
    private ConfigRepository configRepository;
    /**
     * Set from the "goods_inventory" config; it stays false until that response arrives and is
     * read each time the sheet is filled.
     */
    private boolean showStock = false;
    /**
     * Starts from the detail response and is flipped locally after each successful favourite
     * request, so it is also the value sent with the next request.
     */
    private Boolean isCollect = false;
    /**
     * The increase and decrease buttons keep it between 1 and the current spec's stock, and it is
     * not reset when the sheet is reopened.
     */
    private Integer cartNum = 1; // 默认为1件

    private ItemAdapter itemAdapter;
    /**
     * Null until the detail response arrives; openPopUpWindow returns early while it is null, so
     * setPopupWindow and getSelectItem can rely on it.
     */
    private GoodsDetailResponse localGoodsDetail;

    /**
     * Spec sent by join_cart and buyNow; reset to the first spec each time the sheet is filled and
     * replaced when the user picks another spec.
     */
    private ProductValue currentProductValue;
    /**
     * Parsed from the "id" string extra in initViews.
     */
    Integer goodsId;
    /**
     * Snapshot of the spec map's keys in iteration order, taken on the first getSelectItem call
     * and reused afterwards so an index keeps meaning the same key.
     */
    private List<String> keyIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and data loads started in initViews before any listener is attached,
        // because the listener methods dereference those view fields.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_goods_detail);
        // Edge-to-edge drawing lets content sit under the status and navigation bars, so the root
        // is padded by the bar insets to keep it clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initViews();
        initListener();
        setupScrollListener();
        setupTabClickListeners();
    }

    /**
     * Wires the back, buy, favourite, cart, add-to-cart and spec-row clicks; the buy and add
     * buttons share a two-step pattern where the first tap only opens the spec sheet.
     */
    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.getVisibility() == View.VISIBLE) {
                    buyNow();
                } else {
                    openPopUpWindow();
                }


            }
        });
        // The request carries the current isCollect state; when it succeeds the flag, icon and
        // toast switch to the opposite state, and a failure only shows the error message.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectProductViewModel.getList(goodsId, isCollect).observe(GoodsDetailActivity.this, new Observer<String>() {
                    @Override
                    public void onChanged(String response) {
                        if (isCollect) {
                            isCollect = false;
                            collect.setImageResource(R.mipmap.unlike);
                            ToastUtils.showToast(getApplicationContext(), "取消收藏成功");
                        } else {
                            isCollect = true;
                            collect.setImageResource(R.mipmap.like);
                            ToastUtils.showToast(getApplicationContext(), "收藏成功");
                        }
                    }
                });
                collectProductViewModel.getErrorMessage().observe(GoodsDetailActivity.this, new Observer<String>() {
                    @Override
                    public void onChanged(String msg) {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                });
            }
        });
        // Clears the current task and starts MainActivity in a new one, passing "shopcart" as
        // fragment_tag.
        shopcart_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("fragment_tag", "shopcart");
                startActivity(intent);
            }
        });
        // Same two-step pattern as buy_now: a tap while the sheet is visible adds to cart,
        // otherwise the sheet opens first.
        join_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.getVisibility() == View.VISIBLE) {
                    join_cart();
                } else {
                    openPopUpWindow();
                }
            }
        });
        desc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUpWindow();
            }
        });
    }

    /**
     * Adds cartNum units of the current spec to the cart. It is reached only while the sheet is
     * visible, and setPopupWindow has set currentProductValue by then. On success it closes the
     * sheet and mask and reloads the badge count through getShopCartNum; errors appear as toasts.
     */
    private void join_cart() {
        // The false argument is passed unchanged into the request; quantity, spec id and goods id
        // come from the shared fields.
        CartAddRequest cartAddRequest = new CartAddRequest(cartNum, false, currentProductValue.getId(), goodsId);
        cartAddViewModel.getList(cartAddRequest).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String response) {
                popupWindow.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                getShopCartNum();
            }
        });
        cartAddViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * Builds a one-item pre-order from the current spec and cartNum tagged "buyNow", then opens
     * PreOrderActivity with the returned orderNo.
     */
    private void buyNow() {
        ShopCartId shopCartId = new ShopCartId(currentProductValue.getId(), goodsId, cartNum);
        List<ShopCartId> carts = new ArrayList<>();
        carts.add(shopCartId);
        PreOrderRequest preOrderRequest = new PreOrderRequest(carts, "buyNow");
        preOrderViewModel.getList(preOrderRequest).observe(this, new Observer<PreOrderResponse>() {
            @Override
            public void onChanged(PreOrderResponse preOrderResponse) {
                Intent intent = new Intent(getApplicationContext(), PreOrderActivity.class);
                intent.putExtra("orderNo", preOrderResponse.getOrderNo());
                startActivity(intent);
            }
        });
        preOrderViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * Anchors the sheet above the action bar, shows it with the mask and then refills its content
     * through setPopupWindow. Calls made before the detail response has arrived do nothing.
     */
    private void openPopUpWindow() {
        if (localGoodsDetail == null) {
            return; // 商品详情未加载完，规格弹窗无内容可显示
        }
        Object layoutParams1 = popupWindow.getLayoutParams();
        // The anchoring applies only when the sheet's parent is a CoordinatorLayout; with any
        // other parent the sheet is just made visible.
        if (layoutParams1 instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) layoutParams1;

            // 设置绑定到的目标 View 的 ID
            layoutParams.setAnchorId(R.id.operation_container);

            // 设置绑定到目标 View 的哪一侧。
            // 常用的有 Gravity.TOP, Gravity.BOTTOM, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL 等
            layoutParams.anchorGravity = Gravity.TOP; // 将浮动视图放在目标 View 的顶部

            // 获取浮动视图的 ViewTreeObserver
            ViewTreeObserver vto = popupWindow.getViewTreeObserver();

            // The bar's height is known only after layout, so the margin is set in a one-shot
            // layout callback; for example, a 168px bar gives the sheet a 168px bottom margin.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 为了防止多次调用，移除监听器
                    popupWindow.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // 浮动窗口的 bottomMargin 应该设置为目标 View 的实际高度
                    // 确保此处代码在目标 View 的高度已确定后执行
                    CoordinatorLayout.LayoutParams params =
                            (CoordinatorLayout.LayoutParams) popupWindow.getLayoutParams();
                    // Using the bar height as the bottom margin keeps the sheet above the bar
                    // rather than overlapping it.
                    params.bottomMargin = operation_container.getHeight(); // 将 anchorView 的实际高度设置为 bottomMargin
                    popupWindow.setLayoutParams(params);
                }
            });
        }

        // Visibility is set before the content is filled, and both happen in the same call, so the
        // sheet is drawn with the refreshed content.
        popupWindow.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        setPopupWindow();
    }

    /**
     * Binds every view, creates the repository and view models, puts the indicator on tab 0 and
     * then starts the three loads (detail, cart count, stock flag).
     */
    private void initViews() {
        Bundle extras = getIntent().getExtras();
        // Integer.parseInt throws NumberFormatException when the "id" extra is null or not a
        // decimal integer.
        goodsId = Integer.parseInt(extras.getString("id"));
        nestedScrollView = findViewById(R.id.nested_scroll_view);
        tab_container = findViewById(R.id.tab_container);
        tab_container2 = findViewById(R.id.tab_container2);
        tabProduct = findViewById(R.id.tab_product);
        tabReview = findViewById(R.id.tab_review);
        tabDetail = findViewById(R.id.tab_detail);
        indicator = findViewById(R.id.indicator);
        anchorProduct = findViewById(R.id.anchor_product);
        anchorReview = findViewById(R.id.anchor_review);
        anchorDetail = findViewById(R.id.anchor_detail);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        tv_product_price = findViewById(R.id.tv_product_price);
        tv_product_title = findViewById(R.id.tv_product_title);
        origin_price = findViewById(R.id.origin_price);
        section_content = findViewById(R.id.section_content);
        desc = findViewById(R.id.desc);
        desc_container = findViewById(R.id.desc_container);
        back = findViewById(R.id.back);
        collect = findViewById(R.id.collect);
        shopcart = findViewById(R.id.shopcart);
        join_shopcart = findViewById(R.id.join_shopcart);
        buy_now = findViewById(R.id.buy_now);
        badgeTextView = findViewById(R.id.badgeTextView);
        shopcart_container = findViewById(R.id.shopcart_container);
        operation_container = findViewById(R.id.operation_container);
        maskView = findViewById(R.id.maskView);
        popupWindow = findViewById(R.id.popupWindow);
        close_popup = findViewById(R.id.close_popup);
        desc_container2 = findViewById(R.id.desc_container2);
        productName = findViewById(R.id.productName);
        productPrice = findViewById(R.id.productPrice);
        productStock = findViewById(R.id.productStock);
        productPicture = findViewById(R.id.productPicture);
        quantity_text = findViewById(R.id.quantity_text);
        btn_decrease = findViewById(R.id.btn_decrease);
        btn_increase = findViewById(R.id.btn_increase);
        pic_container = findViewById(R.id.pic_container);
        desc_content = findViewById(R.id.desc_content);
        configRepository = new ConfigRepository();
        productDetailViewModel = new ViewModelProvider(this).get(ProductDetailViewModel.class);
        collectProductViewModel = new ViewModelProvider(this).get(CollectProductViewModel.class);
        shopCartNumViewModel = new ViewModelProvider(this).get(ShopCartNumViewModel.class);
        cartAddViewModel = new ViewModelProvider(this).get(CartAddViewModel.class);
        preOrderViewModel = new ViewModelProvider(this).get(PreOrderViewModel.class);

        // 设置指示条宽度
        setupIndicatorWidth();
        // 初始化第一个tab为选中状态
        updateTabSelection(0);
        // These three requests run independently, so their callbacks can arrive in any order.
        loadProductDetail();
        getShopCartNum();
        initShowStock();
    }

    /**
     * showStock becomes true only when the response is non-null, its code is 200 and its data
     * prints as "true"; any other result leaves it false. A sheet opened before this arrives shows
     * no stock until it is filled again.
     */
    private void initShowStock() {
        configRepository.systemGet("goods_inventory").observe(this, response -> {
            if (response != null && response.getCode() == 200) {
                if (response.getData().toString().equals("true")) {
                    showStock = true;
                } else {
                    showStock = false;
                }
            } else {
                showStock = false;
            }
        });
    }

    /**
     * 设置滚动监听，检测当前可见的section
     */
    private void setupScrollListener() {
        // Every scroll change re-evaluates which section is on screen, so the header and indicator
        // follow both finger scrolls and the smooth scrolls started by tab taps.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                detectCurrentSection(scrollY);
            }
        });
    }

    /**
     * Handles the detail response and the load error. A non-null response is stored, then it fills
     * the carousel, text fields, favourite icon, HTML content and spec grid. Any non-null error
     * message is shown and closes the screen.
     */
    private void loadProductDetail() {
        productDetailViewModel.getList(goodsId).observe(this, new Observer<GoodsDetailResponse>() {
            @Override
            public void onChanged(GoodsDetailResponse response) {
                if (response != null) {
                    localGoodsDetail = response;

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    // The slider image field holds a JSON array of strings, which Gson parses into
                    // the carousel's list.
                    List<String> imageList = gson.fromJson(response.getProductInfo().getSliderImage(), listType);

                    ProductSwiperAdapter productSwiperAdapter = new ProductSwiperAdapter(imageList, getApplicationContext());
                    viewPager.setAdapter(productSwiperAdapter);
                    // 关联TabLayout和ViewPager2
                    new TabLayoutMediator(tabLayout, viewPager,
                            (tab, position) -> {
                                if (position == 0) {
                                    tab.setIcon(R.mipmap.indicator_selected);
                                } else {
                                    tab.setIcon(R.mipmap.indicator);
                                }
                            }).attach();
                    // 监听TabLayout选中变化
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // 选中状态显示选中指示图标
                            tab.setIcon(R.mipmap.indicator_selected);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // 未选中状态显示正常指示点图标
                            tab.setIcon(R.mipmap.indicator);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            // 重复选中时无需特殊处理
                        }
                    });

                    // The carousel only auto-advances when there are at least two images.
                    setupAutoScroll(viewPager, imageList.size());
                    tv_product_price.setText("￥" + response.getProductInfo().getPrice());
                    tv_product_title.setText(response.getProductInfo().getName());
                    origin_price.setText("原价: ￥" + response.getProductInfo().getOtPrice());
                    // getSelectItem(0) is the first key of the spec map, which also fills
                    // keyIndex.
                    desc.setText(getSelectItem(0).getSku());
                    isCollect = response.getUserCollect();
                    // The product content is wrapped in a style block that fits images and tables
                    // to the WebView width and sets the text, spacing and link styles.
                    String html = "<html><head><style>" +
                            "/* 图片自适应 */" +
                            "img {" +
                            "    max-width: 100% !important;" +
                            "    height: auto !important;" +
                            "    display: block;" +
                            "    margin: 12px auto;" +
                            "}" +
                            "/* 页面主体 */" +
                            "body {" +
                            "    margin: 0;" +
                            "    padding: 12px 16px;" +
                            "    font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;" +
                            "    font-size: 16px;" +
                            "    line-height: 1.5;" +
                            "    color: #333;" +
                            "    word-wrap: break-word;" +
                            "    overflow-wrap: break-word;" +
                            "}" +
                            "/* 段落样式 */" +
                            "p {" +
                            "    margin: 8px 0;" +
                            "    padding: 0;" +
                            "    line-height: 1.5;" +
                            "}" +
                            "/* 控制换行标签 - 关键！ */" +
                            "br {" +
                            "    content: '';" +
                            "    display: block;" +
                            "    margin: 4px 0 !important;" +
                            "    line-height: 4px !important;" +
                            "    height: 4px !important;" +
                            "}" +
                            "/* 加粗文本 */" +
                            "strong, b {" +
                            "    font-weight: 600;" +
                            "}" +
                            "/* 处理空格 */" +
                            "&nbsp; {" +
                            "    white-space: normal;" +
                            "}" +
                            "/* 标题样式 */" +
                            "h1, h2, h3, h4, h5, h6 {" +
                            "    margin: 16px 0 8px 0;" +
                            "    font-weight: 600;" +
                            "    line-height: 1.3;" +
                            "}" +
                            "/* 列表样式 */" +
                            "ul, ol {" +
                            "    padding-left: 24px;" +
                            "    margin: 8px 0;" +
                            "}" +
                            "li {" +
                            "    margin: 4px 0;" +
                            "}" +
                            "/* 链接样式 */" +
                            "a {" +
                            "    color: #0066cc;" +
                            "    text-decoration: none;" +
                            "}" +
                            "/* 表格样式 */" +
                            "table {" +
                            "    max-width: 100%;" +
                            "    border-collapse: collapse;" +
                            "    margin: 12px 0;" +
                            "}" +
                            "td, th {" +
                            "    border: 1px solid #ddd;" +
                            "    padding: 8px;" +
                            "}" +
                            "</style></head>" +
                            "<body>" +
                            response.getProductInfo().getContent() +
                            "</body></html>";

                    // The page is loaded with a null base URL and UTF-8 encoding.
                    section_content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    if (response.getUserCollect()) {
                        collect.setImageResource(R.mipmap.like);
                    } else {
                        collect.setImageResource(R.mipmap.unlike);
                    }
                    // With, say, 3 specs the count text reads "共3种规格可选" and the thumbnails appear
                    // in a 4-column grid; with one spec or none both views are hidden.
                    if (response.getProductValue().size() > 1) {
                        pic_container.setVisibility(View.VISIBLE);
                        desc_content.setVisibility(View.VISIBLE);
                        desc_content.setText("共" + response.getProductValue().size() + "种规格可选");
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
                        pic_container.setLayoutManager(gridLayoutManager);
                        ImageAdapter imageAdapter = new ImageAdapter(getApplicationContext(), response.getProductValue());
                        pic_container.setAdapter(imageAdapter);
                    } else {
                        pic_container.setVisibility(View.GONE);
                        desc_content.setVisibility(View.GONE);
                    }

                }
            }
        });
        productDetailViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                // Any non-null error closes the screen after the toast, since the page has nothing
                // to show without the detail.
                if (msg != null) {
                    ToastUtils.showToast(getApplicationContext(), msg);
                    finish();
                }
            }
        });
    }

    /**
     * 检测当前滚动位置应该选中哪个tab
     *
     * @param scrollY 当前滚动的Y坐标
     */
    private void detectCurrentSection(int scrollY) {
        // 获取各个锚点视图的位置
        int[] productLocation = new int[2];
        int[] reviewLocation = new int[2];
        int[] detailLocation = new int[2];

        // 取锚点在滚动内容中的位置（与scrollY同一坐标系），屏幕位置会随滚动变化
        productLocation[1] = anchorProduct.getTop();
        reviewLocation[1] = anchorReview.getTop();
        detailLocation[1] = anchorDetail.getTop();

        // 顶部tab栏高度(48dp)，用于计算可视区域顶部偏移
        int tabHeight = dpToPx(48);

        // 计算各section的顶部位置（减去tab高度）
        int productTop = productLocation[1];
        int reviewTop = reviewLocation[1] - tabHeight;
        int detailTop = detailLocation[1] - tabHeight;

        // 判断当前应该选中哪个tab
        // 当滚动到某个section的顶部位置时，切换到对应tab
        int newTabIndex;
        // Example at density 3: tabHeight is 144px, so a review anchor at 1200 gives reviewTop
        // 1056; scrollY 1000 selects tab 0 with a transparent header, while scrollY 1056 or more
        // selects tab 1.
        if (scrollY < reviewTop) {
            // 还在商品section
            tab_container.setBackgroundColor(Color.TRANSPARENT);
            tab_container2.setVisibility(View.INVISIBLE);
            indicator.setVisibility(View.INVISIBLE);
            newTabIndex = 0;
        } else if (scrollY < detailTop) {
            // 进入评论section
            tab_container.setBackgroundColor(Color.WHITE);
            tab_container2.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            newTabIndex = 1;
        } else {
            // 进入详情section
            tab_container.setBackgroundColor(Color.WHITE);
            tab_container2.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            newTabIndex = 2;
        }
        // 只有当选中的tab发生变化时才更新
        if (newTabIndex != currentTabIndex) {
            currentTabIndex = newTabIndex;
            updateTabSelection(newTabIndex);
        }
    }

    /**
     * 更新tab选中状态
     *
     * @param index 要选中的tab索引（0=商品，1=评论，2=详情）
     */
    private void updateTabSelection(int index) {
        // 重置所有tab颜色
        tabProduct.setTextColor(getColor(index == 0 ? R.color.colorPrimary : R.color.black));
        tabReview.setTextColor(getColor(index == 1 ? R.color.colorPrimary : R.color.black));
        tabDetail.setTextColor(getColor(index == 2 ? R.color.colorPrimary : R.color.black));

        // 移动指示条
        moveIndicator(index);
    }

    /**
     * 设置指示条宽度（屏幕宽度三等分）
     */
    private void setupIndicatorWidth() {
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 计算每个tab的宽度
        int tabWidth = screenWidth / 3;
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        layoutParams.width = tabWidth;
        indicator.setLayoutParams(layoutParams);
    }

    /**
     * 移动指示条到指定tab位置
     *
     * @param index 目标tab索引
     */
    private void moveIndicator(int index) {
        // 获取单个tab的宽度
        if (tabWidth == 0) {
            tabWidth = tabProduct.getWidth();
        }

        // 计算目标位置
        float targetX = index * tabWidth;

        // 创建属性动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX", targetX);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * 设置tab点击事件
     */
    private void setupTabClickListeners() {
        tabProduct.setOnClickListener(v -> {
            scrollToSection(0);
            updateTabSelection(0);
        });
        tabReview.setOnClickListener(v -> {
            scrollToSection(1);
            updateTabSelection(1);
        });
        tabDetail.setOnClickListener(v -> {
            scrollToSection(2);
            updateTabSelection(2);
        });
    }

    /**
     * 滚动到指定section
     *
     * @param index section索引（0=商品，1=评论，2=详情）
     */
    private void scrollToSection(int index) {
        View targetView;
        switch (index) {
            case 0:
                targetView = anchorProduct;
                break;
            case 1:
                targetView = anchorReview;
                break;
            case 2:
                targetView = anchorDetail;
                break;
            default:
                return;
        }

        // 获取目标视图在滚动内容中的位置（滚动偏移按内容计，不按屏幕位置）
        int[] location = new int[2];
        location[1] = targetView.getTop();

        // 计算滚动目标位置（减去tab高度）
        int targetY = location[1] - dpToPx(48);

        // 平滑滚动到目标位置
        nestedScrollView.smoothScrollTo(0, targetY);
    }

    /**
     * dp转px
     *
     * @param dp 要转换的尺寸
     * @return 转换后的像素值
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置ViewPager自动轮播
     */
    private void setupAutoScroll(ViewPager2 viewPager, int itemCount) {
        if (itemCount <= 1) return; // 单图不轮播

        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                // With 4 images, item 3 wraps to (3 + 1) % 4 = 0.
                int nextItem = (currentItem + 1) % itemCount;
                viewPager.setCurrentItem(nextItem, true);
                handler.postDelayed(this, 3000); // 3秒间隔
            }
        };

        // 启动自动轮播
        handler.postDelayed(runnable, 3000);
        // 页面销毁时停止轮播，不再持有已销毁的页面
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                handler.removeCallbacks(runnable);
            }
        });

        // 页面切换时重置计时器
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Removing before posting keeps at most one pending runnable, whether the page
                // changed by swipe or by the timer's own setCurrentItem.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
            }
        });
    }

    /**
     * Loads the cart count and updates the badge; it also runs after each successful add to cart.
     */
    private void getShopCartNum() {
        shopCartNumViewModel.getList().observe(GoodsDetailActivity.this, new Observer<ShopCartNumResponse>() {
            @Override
            public void onChanged(ShopCartNumResponse response) {
                Integer count = response.getCount();
                if (count > 0) {
                    badgeTextView.setText(count.toString());
                    badgeTextView.setVisibility(View.VISIBLE);
                    // The sizing is posted so it runs after the new text has been applied and the
                    // badge is laid out.
                    badgeTextView.post(new Runnable() { // 确保在视图树完成测量后执行
                        @Override
                        public void run() {
                            // 强制重新测量TextView，确保获取最新的尺寸
                            badgeTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            int textViewWidth = badgeTextView.getMeasuredWidth();
                            int textViewHeight = badgeTextView.getMeasuredHeight();

                            // 选择较大的尺寸作为最终的边长
                            int targetSize = Math.max(textViewWidth, textViewHeight);
                            // 额外增加 2dp 的padding
                            targetSize += (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    2,
                                    getResources().getDisplayMetrics()
                            );

                            // 获取TextView现有的布局参数
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) badgeTextView.getLayoutParams();
                            // 将宽度和高度都设置为计算出的targetSize
                            layoutParams.width = targetSize;
                            layoutParams.height = targetSize;
                            // 重新设置布局参数
                            badgeTextView.setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    badgeTextView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Fills the spec sheet each time it opens. It resets the current spec to the first one, shows
     * name, image, price and, if showStock is set, stock, then rebuilds the spec grid with the
     * first item selected. Listeners are reassigned on every call, replacing the previous ones.
     */
    private void setPopupWindow() {
        close_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        });
        // 拦截弹窗内的点击，避免穿透到遮罩层
        popupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        ProductValue initSelectItem = getSelectItem(0);
        currentProductValue = initSelectItem;
        desc.setText(currentProductValue.getSku());
        productName.setText(localGoodsDetail.getProductInfo().getName());
        LoadImg.loadImage(productPicture, localGoodsDetail.getProductInfo().getImage());
        productPrice.setText("￥" + initSelectItem.getPrice());
        if (showStock) {
            productStock.setText("库存: " + initSelectItem.getStock().toString());
            productStock.setVisibility(View.VISIBLE);
        } else {
            productStock.setVisibility(View.GONE);
        }
        // cartNum is shown as left from the last opening, not reset to 1.
        quantity_text.setText(cartNum.toString());
        // 创建GridLayoutManager，设置每行显示2个item
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        desc_container2.setLayoutManager(gridLayoutManager);
        btn_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with stock 5 and cartNum 5 the tap only shows the limit toast, so the
                // quantity never passes the chosen spec's stock.
                if (cartNum >= currentProductValue.getStock()) {
                    ToastUtils.showToast(GoodsDetailActivity.this, "数量不能超过库存");
                    return;
                }
                cartNum += 1;
                quantity_text.setText(cartNum.toString());
            }
        });
        btn_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floor is 1, so the quantity can never reach 0.
                if (cartNum <= 1) {
                    ToastUtils.showToast(GoodsDetailActivity.this, "数量不能为0");
                    return;
                }
                cartNum -= 1;
                quantity_text.setText(cartNum.toString());
            }
        });
        // 创建Adapter并设置点击监听器
        itemAdapter = new ItemAdapter(localGoodsDetail.getProductValue(), new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 处理点击事件
                itemAdapter.selectItem(position);
                // Choosing a spec updates the sku, price and stock text; the quantity keeps its
                // value. Tapping the chosen spec again deselects it and keeps the last spec.
                ProductValue selectedItem = itemAdapter.getSelectedItem();
                if (selectedItem != null) {
                    currentProductValue = selectedItem;
                    desc.setText(currentProductValue.getSku());
                    productPrice.setText("￥" + selectedItem.getPrice());
                    // The stock text is updated even while stock is hidden; its visibility is
                    // still controlled only by showStock.
                    productStock.setText("库存: " + selectedItem.getStock().toString());
                }
            }
        });
        // Marks the first spec as selected, matching currentProductValue set above.
        itemAdapter.setDefaultSelected(0);
        desc_container2.setAdapter(itemAdapter);
    }

    // 按索引获取规格项
    public ProductValue getSelectItem(int index) {
        Map<String, ProductValue> productValueMap = localGoodsDetail.getProductValue();

        if (productValueMap == null || index < 0 || index >= productValueMap.size()) {
            return null;
        }

        // 将key缓存起来以提高性能
        if (keyIndex == null) {
            keyIndex = new ArrayList<>(productValueMap.keySet());
        }

        // 确保keyIndex不为空且索引有效
        if (keyIndex != null && index < keyIndex.size()) {
            String key = keyIndex.get(index);
            return productValueMap.get(key);
        }

        return null;
    }
}
