/*
 * Builds the user-center screen: it inflates the layout, binds its views, and fills them from the
 * user-center info LiveData. When that info arrives, one observer fills the avatar, badges, name,
 * account, order and service grids and the banner carousel, and saves account fields to secure
 * preferences. The same observer then registers further observers for upgrade progress, order
 * badge counts, and activity details; the activity details are gated by a remote "if_show_active"
 * flag from ConfigRepository. onCreateView runs initView before initListener, because the
 * listeners go on views that initView binds.
 */
package com.obvazo.lab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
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
import com.obvazo.lab.activity.OrderListActivity;
import com.obvazo.lab.activity.PersonalInfoActivity;
import com.obvazo.lab.adapter.OrderGridAdapter;
import com.obvazo.lab.adapter.ServiceGridAdapter;
import com.obvazo.lab.adapter.UserCenterSwiperAdapter;
import com.obvazo.lab.entity.response.user.OrderNumResponse;
import com.obvazo.lab.entity.response.user.UserActiveResponse;
import com.obvazo.lab.entity.response.user.UserBdRise;
import com.obvazo.lab.entity.response.user.UserCenterInfoResponse;
import com.obvazo.lab.model.user.OrderGrid;
import com.obvazo.lab.repository.config.ConfigRepository;
import com.obvazo.lab.util.CopyToClib;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.SecurePreferencesExample;
import com.obvazo.lab.viewmodel.user.UserActiveViewModel;
import com.obvazo.lab.viewmodel.user.UserBdRiseViewModel;
import com.obvazo.lab.viewmodel.user.UserCenterInfoViewModel;
import com.obvazo.lab.viewmodel.user.UserCenterOrderNumViewModel;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserInfoFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreate only when arguments exist; they stay null when the fragment was built with
     * the bare constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * View references assigned in initView; they point at the current view hierarchy and are only
     * meaningful between onCreateView and the destruction of that view.
     */
    private ImageView avatar;
    private ImageView vip_level;
    private ImageView capa;
    private ImageView capa_level;
    private TextView nickname;
    private TextView accounts;
    private ImageView settings;
    private CardView user_active_container;
    private TextView copy;

    //    全部订单
    private LinearLayout all_order;

    //    订单列表
    private RecyclerView orderRecyclerView;
    /**
     * Starts with a null list and is filled from the order menu; the order badge observer
     * addresses its cells by index 0 to 3.
     */
    private OrderGridAdapter orderGridAdapter;

    //    服务
    private RecyclerView serviceRecycleView;
    /**
     * Also starts empty; its list is replaced with the center menu each time user-center info
     * arrives.
     */
    private ServiceGridAdapter serviceGridAdapter;

    //    轮播图
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Wraps the banner pager and its indicator tabs; it is hidden whenever the banner list is
     * empty.
     */
    private CardView cardView;

    // 活动日期
    private TextView active_time;

    // 本月消耗
    private TextView month_consumer;

    // 升级布局
    private LinearLayout upgrade_container;

    // 距升级还需
    private TextView still_text;
    /**
     * finished_text, still_text and vip_text together form one sentence: the amount already spent,
     * the remaining amount, and the next level name.
     */
    private TextView finished_text;
    private TextView vip_text;

    // 消耗多少升级
    private TextView consumer_attention;
    /**
     * consumer_attention names the next month and consumer_money shows the value from the activity
     * response.
     */
    private TextView consumer_money;

    /**
     * All four view models come from ViewModelProvider(this), so they belong to the fragment,
     * while their observers are tied to the view lifecycle owner.
     */
    private UserCenterInfoViewModel userCenterInfoViewModel;
    private UserCenterOrderNumViewModel userCenterOrderNumViewModel;
    private UserActiveViewModel userActiveViewModel;
    private UserBdRiseViewModel userBdRiseViewModel;

    /**
     * Created in initView and only used to fetch the "if_show_active" system flag.
     */
    private ConfigRepository configRepository;


    /**
     * The framework recreates fragments through this no-argument constructor, so values must
     * travel in arguments rather than constructor parameters.
     */
    public UserInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserInfoFragment.
     */
    public static UserInfoFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle so they survive the fragment being recreated,
        // then onCreate copies them into fields.
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was created without newInstance, so the
        // fields are left unset in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        // Order matters: initListener uses settings, copy, accounts and all_order, which are only
        // assigned inside initView.
        initView(view);
        initListener();
        return view;
    }

    /**
     * Binds every view, sets up both four-column grids, obtains the view models, and registers the
     * user-center info observer that drives the rest of the screen.
     */
    private void initView(View view) {

        avatar = view.findViewById(R.id.avatar);
        vip_level = view.findViewById(R.id.vip_level);
        capa = view.findViewById(R.id.capa);
        capa_level = view.findViewById(R.id.capa_level);
        nickname = view.findViewById(R.id.nickname);
        accounts = view.findViewById(R.id.accounts);
        settings = view.findViewById(R.id.settings);
        user_active_container = view.findViewById(R.id.user_active_container);
        copy = view.findViewById(R.id.copy);
        all_order = view.findViewById(R.id.all_order);
        orderRecyclerView = view.findViewById(R.id.orderRecyclerView);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        cardView = view.findViewById(R.id.cardView);
        active_time = view.findViewById(R.id.active_time);
        month_consumer = view.findViewById(R.id.month_consumer);
        upgrade_container = view.findViewById(R.id.upgrade_container);
        finished_text = view.findViewById(R.id.finished_text);
        still_text = view.findViewById(R.id.still_text);
        vip_text = view.findViewById(R.id.vip_text);
        consumer_attention = view.findViewById(R.id.consumer_attention);
        consumer_money = view.findViewById(R.id.consumer_money);

        // A new repository instance is made each time the view is created.
        configRepository = new ConfigRepository();

        // Both grids use four columns, matching the four order-status cells that the badge code
        // addresses.
        GridLayoutManager orderLayoutManager = new GridLayoutManager(getContext(), 4);
        GridLayoutManager serviceLayoutManager = new GridLayoutManager(getContext(), 4);
        orderRecyclerView.setLayoutManager(orderLayoutManager);
        orderGridAdapter = new OrderGridAdapter(getContext(), R.layout.order_item_grid, null);
        orderRecyclerView.setAdapter(orderGridAdapter);

        // The service grid is looked up here rather than with the other views, but it must still
        // be bound before its layout manager is set.
        serviceRecycleView = view.findViewById(R.id.serviceRecyclerView);
        serviceRecycleView.setLayoutManager(serviceLayoutManager);
        serviceGridAdapter = new ServiceGridAdapter(getContext(), R.layout.order_item_grid, null);
        serviceRecycleView.setAdapter(serviceGridAdapter);

        userCenterInfoViewModel = new ViewModelProvider(this).get(UserCenterInfoViewModel.class);
        userCenterOrderNumViewModel = new ViewModelProvider(this).get(UserCenterOrderNumViewModel.class);
        userActiveViewModel = new ViewModelProvider(this).get(UserActiveViewModel.class);
        userBdRiseViewModel = new ViewModelProvider(this).get(UserBdRiseViewModel.class);

        // The observer uses the view lifecycle owner so it is dropped when the view is destroyed;
        // a null response is ignored, leaving whatever was shown before.
        userCenterInfoViewModel.getList().observe(getViewLifecycleOwner(), new Observer<UserCenterInfoResponse>() {
            @Override
            public void onChanged(UserCenterInfoResponse userCenterInfoResponse) {
                if (userCenterInfoResponse != null) {
                    // Only an exact empty-string avatar triggers the fallback to the stored
                    // "h5DefaultAvatar" entry, with null when that entry is absent; a null avatar
                    // is not equal to "" and is passed through as is.
                    String avatarUrl = 
                            !Objects.equals(userCenterInfoResponse.getAvatar(), "")
                            ? userCenterInfoResponse.getAvatar()
                            : SecurePreferencesExample.getSecureData(getActivity(), "h5DefaultAvatar", null);
                    LoadImg.loadImage(
                            avatar,
                            avatarUrl
                    );

                    // The capa picture goes into vip_level and the small capa picture goes into
                    // capa; each view is hidden when its URL string is empty.
                    if (!userCenterInfoResponse.getCapaPic().isEmpty()) {
                        vip_level.setVisibility(View.VISIBLE);
                        LoadImg.loadImage(
                                vip_level,
                                userCenterInfoResponse.getCapaPic()
                        );
                    } else {
                        vip_level.setVisibility(View.GONE);
                    }

                    if (!userCenterInfoResponse.getCapaXsPic().isEmpty()) {
                        capa.setVisibility(View.VISIBLE);
                        LoadImg.loadImage(
                                capa,
                                userCenterInfoResponse.getCapaXsPic()
                        );
                    } else {
                        capa.setVisibility(View.GONE);
                    }


                    nickname.setText(userCenterInfoResponse.getNickname());
                    accounts.setText(userCenterInfoResponse.getAccount());

                    // The order grid comes from the second order-menu entry, whose list is a JSON
                    // string; with fewer than two entries the adapter keeps its previous items.
                    if (userCenterInfoResponse.getOrderMenu().size() >= 2) {
                        List<OrderGrid> orderGrids = parseOrderGridList(
                                userCenterInfoResponse.getOrderMenu().get(1).getList()
                        );
                        orderGridAdapter.setList(orderGrids);
                    }
                    // Unlike the order menu, the center menu is handed to the adapter without any
                    // JSON parsing.
                    serviceGridAdapter.setList(userCenterInfoResponse.getCenterMenu());



                    // 用户信息存入本地
                    save_person_info(userCenterInfoResponse);

                    // 轮播图
                    if (!userCenterInfoResponse.getCenterBanner().isEmpty()) {
                        // A fresh adapter is created for every info update, so the pager always
                        // reflects the latest banner list.
                        cardView.setVisibility(View.VISIBLE);
                        UserCenterSwiperAdapter adapter = new UserCenterSwiperAdapter(
                                userCenterInfoResponse.getCenterBanner(),
                                getContext()
                        );
                        viewPager.setAdapter(adapter);
                        // 将 TabLayout 与 ViewPager2 关联
                        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

                            // 为每个 Tab 设置图片
                            if (position == 0) {
                                // Only page 0 starts with the selected icon, because that is the
                                // page shown right after attach.
                                tab.setIcon(R.mipmap.indicator_selected);
                            } else {
                                tab.setIcon(R.mipmap.indicator);
                            }
                        }).attach();

                        // 监听 Tab 的切换事件
                        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            // Swapping icons on select and unselect keeps exactly one tab showing
                            // the selected indicator as pages change.
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                // 切换到选中状态的图标
                                tab.setIcon(R.mipmap.indicator_selected);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                // 切换到默认状态的图标
                                tab.setIcon(R.mipmap.indicator);
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });

                        // Auto-scroll is started with the banner count, which setupAutoScroll uses
                        // as the wrap-around modulus.
                        setupAutoScroll(viewPager, userCenterInfoResponse.getCenterBanner().size());
                    } else {
                        // With no banners, the whole carousel card is hidden and no auto-scroll is
                        // started.
                        cardView.setVisibility(View.GONE);
                    }

                    // 是否升级
                    userBdRiseViewModel.getList().observe(getViewLifecycleOwner(), new Observer<UserBdRise>() {
                        // Upgrade text is only filled when the user already has a capa level above
                        // 0 and the rise response carries a non-empty capa name; otherwise the
                        // container keeps its layout visibility.
                        @Override
                        public void onChanged(UserBdRise userBdRise) {

                            // 表示已经是VIP
                            if (userCenterInfoResponse.getCapaLevel() > 0
                                    && !userBdRise.getCapaName().isEmpty()
                            ) {
                                // 已消费xxx,再购xxx元即可升级
                                try {
                                    finished_text.setText("已消费" + userBdRise.getAmt() + "元,再购");
                                    // cond is a JSON object string whose "amt" key holds the
                                    // target spend for the next level.
                                    JSONObject jsonObject = new JSONObject(userBdRise.getCond());
                                    Double target =  jsonObject.getDouble("amt");
                                    // The remaining amount is the target minus the amount spent.
                                    // For example, a target of 500 and a spend of "300" give
                                    // 200.0, shown as "200.0" because the double is turned into a
                                    // string.
                                    String remain = String.valueOf( target - Double.parseDouble(userBdRise.getAmt()));
                                    still_text.setText(remain);
                                    vip_text.setText("元即可升级" + userBdRise.getCapaName());
                                    // This is the only place the upgrade container is made
                                    // visible.
                                    upgrade_container.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }


                            }

                        }
                    });

                    // 订单角标
                    userCenterOrderNumViewModel.getList().observe(getViewLifecycleOwner(), new Observer<OrderNumResponse>() {
                        // Badge indexes map in order to awaiting payment, awaiting shipment,
                        // awaiting receipt and completed; a count of zero leaves that badge
                        // untouched.
                        @Override
                        public void onChanged(OrderNumResponse orderNumResponse) {

                            // 待支付
                            if (orderNumResponse.getAwaitPayCount() > 0) {
                                orderGridAdapter.updateBadge(0, orderNumResponse.getAwaitPayCount());
                            }
                            if (orderNumResponse.getAwaitShippedCount() > 0) {
                                orderGridAdapter.updateBadge(1, orderNumResponse.getAwaitShippedCount());
                            }
                            if (orderNumResponse.getReceiptCount() > 0) {
                                orderGridAdapter.updateBadge(2, orderNumResponse.getReceiptCount());
                            }
                            if (orderNumResponse.getCompletedCount() > 0) {
                                orderGridAdapter.updateBadge(3, orderNumResponse.getCompletedCount());
                            }
                        }
                    });

                    // 判断是否显示用户活跃信息
                    configRepository.systemGet("if_show_active").observe(getViewLifecycleOwner(),
                            response -> {
                                // The flag counts as on only when the response is non-null, its
                                // code is 200, and its data's string form is exactly "true"; any
                                // other case leaves it off.
                                boolean is_active = false;
                                if (response != null && response.getCode() == 200) {
                                    if (response.getData().toString().equals("true")) {
                                        is_active = true;
                                    }
                                }
                                // The flag is copied into an effectively final local so the
                                // anonymous observer below can capture it.
                                boolean finalIs_active = is_active;
                                userActiveViewModel.getList().observe(getViewLifecycleOwner(), new Observer<UserActiveResponse>() {
                                        @Override
                                        public void onChanged(UserActiveResponse userActiveResponse) {
                                            // A missing activity response hides the activity card
                                            // outright.
                                            if (userActiveResponse == null) {
                                                user_active_container.setVisibility(View.GONE);
                                                return;
                                            }
                                            // The card shows when the level is above 0 and the
                                            // flag is on, or when the level is exactly 5, whatever
                                            // the flag says.
                                            if ((userCenterInfoResponse.getCapaLevel() > 0
                                                    && finalIs_active)
                                                    || userCenterInfoResponse.getCapaLevel() == 5
                                            ) {
                                                user_active_container.setVisibility(View.VISIBLE);

                                                if (userActiveResponse.getMonthResult() != null) {
                                                    month_consumer.setText(userActiveResponse.getMonthResult());
                                                }

                                                if (userActiveResponse.getStartTime() != null
                                                        && userActiveResponse.getEndTime() != null)
                                                {
                                                    // Start and end times are read as full date-time
                                                    // strings and rendered as month-day pairs joined by
                                                    // a dash.
                                                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd");
                                                    try {
                                                        Date startDate = inputFormat.parse(userActiveResponse.getStartTime());
                                                        Date endDate = inputFormat.parse(userActiveResponse.getEndTime());

                                                        String formattedStartTime = outputFormat.format(startDate);
                                                        String formattedEndTime = outputFormat.format(endDate);
                                                        active_time.setText(formattedStartTime + "-" + formattedEndTime);
                                                    } catch (ParseException e) {
                                                        throw new RuntimeException(e);
                                                    }

                                                    // Calendar.MONTH counts from 0, so adding 1 gives
                                                    // the usual 1 to 12 range that getNextMonth expects.
                                                    int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1; // Calendar 的月份从 0 开始
                                                    System.out.println("当前月份: " + currentMonth);
                                                    // The prompt names the following month, wrapping
                                                    // December to January: 12 gives 1, and 3 gives 4.
                                                    int month = getNextMonth(currentMonth);
                                                    consumer_attention.setText("达成"+ month +"月活跃还需消费");
                                                    // The empty-string prefix turns the result value
                                                    // into text for setText.
                                                    consumer_money.setText( ""+ userActiveResponse.getResult());
                                                } else {
                                                    // If either time is missing, the card is hidden
                                                    // again even though it was just made visible above.
                                                    user_active_container.setVisibility(View.GONE);
                                                }


                                            } else {
                                                user_active_container.setVisibility(View.GONE);
                                            }

                                        }
                                    });
                                }
                            );

                }
            }
        });

    }

    /**
     * Auto-advances the banner pager every three seconds, wrapping back to the first page, and
     * restarts the delay whenever a page is selected.
     */
    private void setupAutoScroll(ViewPager2 viewPager, int itemCount) {
        // With one banner or none there is nothing to rotate, so no handler or callbacks are
        // registered.
        if (itemCount <= 1) {
            return; // 如果轮播图数量小于等于 1，不启动自动轮播
        }

        // The handler runs on the main looper, so page changes happen on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The next page wraps with the modulus. For example, with 3 banners the pages go
                // 0, 1, 2, then back to 0.
                int nextItem = (viewPager.getCurrentItem() + 1) % itemCount; // 计算下一张图的位置
                viewPager.setCurrentItem(nextItem, true); // 切换到下一张图
                // The runnable reschedules itself, so a single post keeps the rotation going until
                // its callbacks are removed.
                handler.postDelayed(this, 3000); // 3秒后再次执行
            }
        };

        handler.postDelayed(runnable, 3000); // 启动自动轮播
        // 视图销毁时停止轮播，不再持有轮播图和页面
        getViewLifecycleOwner().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // Removing the callbacks when the view lifecycle is destroyed stops the loop, so the
            // handler no longer refers to the pager.
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                handler.removeCallbacks(runnable);
            }
        });

        // 页面切换时重新计时自动轮播
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Every page selection, whether from a swipe or from the runnable's own
            // setCurrentItem, cancels the pending run and posts a new one, so each page stays a
            // full three seconds.
            @Override
            public void onPageSelected(int position) {
                handler.removeCallbacks(runnable); // 取消之前的自动轮播
                handler.postDelayed(runnable, 3000); // 重新启动自动轮播
            }
        });
    }


    /**
     * Turns a JSON array string into OrderGrid objects using a TypeToken for the generic list
     * type; any exception is printed and null is returned.
     */
    public List<OrderGrid> parseOrderGridList(String responseBody) {
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<OrderGrid>>() {}.getType();
            return gson.fromJson(responseBody, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Attaches click handlers: settings opens PersonalInfoActivity, copy copies the account text
     * shown on screen, and all_order opens OrderListActivity.
     */
    private void initListener() {
        settings.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
            startActivity(intent);
        });

        // 复制功能
        copy.setOnClickListener(v -> CopyToClib.copy_to_clib(accounts.getText().toString(), getContext()));


        // 全部订单
        all_order.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OrderListActivity.class);
            startActivity(intent);
        });

    }


    /**
     * Writes account, avatar, nickname and phone under fixed keys through SecurePreferencesExample
     * on every info update, replacing the earlier values.
     */
    private void save_person_info(UserCenterInfoResponse response) {
        SecurePreferencesExample.saveSecureData(getContext(), "account", response.getAccount());
        SecurePreferencesExample.saveSecureData(getContext(), "avatar", response.getAvatar());
        SecurePreferencesExample.saveSecureData(getContext(), "nickname", response.getNickname());
        SecurePreferencesExample.saveSecureData(getContext(), "phone", response.getPhone());
    }

    /**
     * Expects a month from 1 to 12 and returns the following one, with 12 wrapping to 1; any other
     * input is simply incremented.
     */
    public static int getNextMonth(int currentMonth) {
        if (currentMonth == 12) {
            return 1;
        } else {
            return currentMonth + 1;
        }
    }

}
