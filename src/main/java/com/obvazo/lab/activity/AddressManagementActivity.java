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
import com.obvazo.lab.adapter.AddressListAdapter;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.util.ToastUtils;
import com.obvazo.lab.viewmodel.user.AddressListViewModel;

import java.util.List;

/**
 * 地址管理
 *
 * Lists the user's addresses. Setting the default, deleting and editing are done by
 * AddressListAdapter itself. Started with the boolean extra "isSelect" (PreOrderActivity, for a
 * result), a tapped row is returned as RESULT_OK with the String extras name, phone and address,
 * the int extra addressId and the boolean extra isDefault, and the screen closes. The list is
 * loaded again in every onResume, so it is fresh after adding or editing an address.
 */
public class AddressManagementActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView address_list;
    private TextView add_address;
    private LinearLayout place_holder;

    private AddressListViewModel addressListViewModel;
    private AddressListAdapter addressListAdapter;

    /**
     * True when started by the order confirmation to pick an address.
     */
    private boolean isSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_address_management);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 新增、编辑返回后重新加载
        loadAddress();
    }

    private void initView() {
        back = findViewById(R.id.back);
        address_list = findViewById(R.id.address_list);
        add_address = findViewById(R.id.add_address);
        place_holder = findViewById(R.id.place_holder);

        isSelect = getIntent().getBooleanExtra("isSelect", false);

        addressListViewModel = new ViewModelProvider(this).get(AddressListViewModel.class);

        // The adapter shows dialogs and starts AddAddressActivity with this context, so it must be
        // the activity.
        addressListAdapter = new AddressListAdapter(this, R.layout.layout_address_item, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        address_list.setLayoutManager(layoutManager);
        address_list.setAdapter(addressListAdapter);
        // The adapter removes deleted rows by itself; the empty placeholder follows its count.
        addressListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updatePlaceHolder();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updatePlaceHolder();
            }
        });
    }

    private void initListener() {
        back.setOnClickListener(v -> finish());

        add_address.setOnClickListener(v -> {
            Intent intent = new Intent(AddressManagementActivity.this, AddAddressActivity.class);
            startActivity(intent);
        });

        addressListAdapter.setOnItemSelectedListener(new AddressListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String realName, String phone, String address, Integer addressId, Boolean isDefault) {
                // Outside select mode a row tap does nothing.
                if (!isSelect) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", realName);
                intent.putExtra("phone", phone);
                intent.putExtra("address", address);
                // PreOrderActivity reads getIntExtra and getBooleanExtra, so primitives are put.
                intent.putExtra("addressId", (int) addressId);
                intent.putExtra("isDefault", Boolean.TRUE.equals(isDefault));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadAddress() {
        addressListViewModel.getList().observe(this, new Observer<List<Address>>() {
            @Override
            public void onChanged(List<Address> addresses) {
                addressListAdapter.setList(addresses);
            }
        });
        // getList replaced the error LiveData, so it is fetched after the call.
        addressListViewModel.getErrorMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                ToastUtils.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * Shows the "no address" placeholder instead of the list when the adapter has no rows.
     */
    private void updatePlaceHolder() {
        boolean empty = addressListAdapter.getItemCount() == 0;
        place_holder.setVisibility(empty ? View.VISIBLE : View.GONE);
        address_list.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
