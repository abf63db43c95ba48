/*
 * Shows shipping addresses with edit, delete, select and set-default actions, and tracks which
 * row's checkbox is checked through selectedPosition. That position starts at the first address
 * flagged default and is searched again each time the list is replaced. On a 200 code, setting a
 * default or deleting updates the in-memory list and selectedPosition, then redraws every row.
 * Tapping a row hands its fields to OnItemSelectedListener. Edit opens AddAddressActivity with the
 * address id as a string extra.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.AddAddressActivity;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.model.user.Address;
import com.obvazo.lab.repository.user.UserRepository;
import com.obvazo.lab.util.ToastUtils;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    private final Context context;
    private List<Address> addressList;
    private final int resource;
    private OnButtonClickListener buttonClickListener;
    private UserRepository userRepository;
    private OnItemSelectedListener listener;
    /**
     * Index of the row drawn checked, or -1 for none; setSelectedPosition accepts any int without
     * comparing it to the list size.
     */
    private int selectedPosition = -1;

    public AddressListAdapter(Context context, int resource, List<Address> addressList) {
        this.context = context;
        this.resource = resource;
        this.addressList = addressList;
        this.userRepository = new UserRepository();
        // 初始化时找到默认地址
        findDefaultAddressPosition();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the first address flagged default and ignores any later ones. When the list is null or
     * nothing is flagged, selectedPosition keeps its previous value instead of returning to -1.
     * E.g. default at index 2 gives 2, and a later setList with no flagged address still leaves 2.
     */
    private void findDefaultAddressPosition() {
        if (addressList != null) {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getDefault()) {
                    selectedPosition = i;
                    break;
                }
            }
        }
    }

    // 设置数据并查找默认地址
    public void setList(List<Address> newAddressList) {
        this.addressList = newAddressList;
        findDefaultAddressPosition();
        notifyDataSetChanged();
    }
    // 设置选中位置
    public void setSelectedPosition(int position) {
        // The whole list is notified, because the previously checked row must be redrawn unchecked
        // as well as the new one.
        this.selectedPosition = position;
        notifyDataSetChanged();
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
        Address item = addressList.get(position);

        holder.user_name.setText(item.getRealName());
        holder.user_phone.setText(item.getPhone());
        // Province, city, district and detail are joined with no separator between them.
        holder.shipping_address.setText(item.getProvince()+item.getCity()+item.getDistrict()+item.getDetail());

        // 设置 CheckBox 状态
        holder.isDefault.setChecked(selectedPosition == position);

        // 移除旧的监听器，避免重复触发
        holder.isDefault.setOnCheckedChangeListener(null);
        holder.edit.setOnClickListener(v->{
            Intent intent = new Intent(context, AddAddressActivity.class);
            // The id goes in as a String extra, so it is retrieved with getStringExtra under the
            // key addressId.
            intent.putExtra("addressId",item.getId().toString());
            context.startActivity(intent);
        });
        holder.delete.setOnClickListener(v->{
            showConfirmDeleteDialog(holder, item.getId(), position);
        });
        holder.address_container.setOnClickListener(v->{
            if (listener != null) {
                // The address string is built with the same concatenation as shipping_address, so
                // the listener receives what the row displays.
                listener.onItemSelected(item.getRealName(),item.getPhone(),item.getProvince()+item.getCity()+item.getDistrict()+item.getDetail(),item.getId(),item.getDefault());
            }
        });
        // A click listener rather than a checked-change listener: the setChecked call during
        // binding does not fire it, so only a user tap reaches the server.
        holder.isDefault.setOnClickListener(v->{
            userRepository.setDefaultAddress(item.getId()).observeForever(new Observer<NormalResponse>() {
                @Override
                public void onChanged(NormalResponse normalResponse) {
                    if(normalResponse != null && normalResponse.getCode() == 200){
                        selectedPosition = position; // 使用当前点击的位置而不是旧的位置
                        // 更新所有地址的默认状态
                        for (int i = 0; i < addressList.size(); i++) {
                            // Exactly one address ends up flagged, the tapped one. E.g. tapping
                            // row 1 of three leaves the flags false, true, false, matching
                            // selectedPosition.
                            addressList.get(i).setDefault(i == position);
                        }
                        notifyDataSetChanged(); // 刷新所有项
                        return;
                    }
                    // On a non-200 code the box is unchecked and the server's message (or 网络错误
                    // for a failed request) is shown.
                    // selectedPosition and the list flags are left unchanged.
                    holder.isDefault.setChecked(false);
                    ToastUtils.showToast(context,normalResponse == null ? "网络错误" : normalResponse.getMessage());
                }
            });
        });
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return addressList == null ? 0 : addressList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView user_name;
        TextView user_phone;
        TextView shipping_address;
        CheckBox isDefault;
        LinearLayout edit;
        LinearLayout delete;
        LinearLayout address_container;
        public ViewHolder(View view) {
            super(view);
            user_name = view.findViewById(R.id.user_name);
            user_phone = view.findViewById(R.id.user_phone);
            shipping_address = view.findViewById(R.id.shipping_address);
            isDefault = view.findViewById(R.id.isDefault);
            edit = view.findViewById(R.id.edit);
            delete = view.findViewById(R.id.delete);
            address_container = view.findViewById(R.id.address_container);
        }
    }

    // 点击监听接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView copy);
    }

    /**
     * Receives the tapped address's name, phone, joined address string, id and default flag.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String realName, String phone, String address, Integer addressId, Boolean isDefault);
    }

    /**
     * Deletes the address only after the user confirms. position is the index captured when the
     * row was bound; the removal looks the address up by its id instead, as that index may be stale.
     */
    private void showConfirmDeleteDialog(ViewHolder holder, Integer addressId, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要删除该地址吗？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userRepository.addressDelete(addressId).observeForever(new Observer<NormalResponse>() {
                    @Override
                    public void onChanged(NormalResponse normalResponse) {
                        if(normalResponse != null && normalResponse.getCode() == 200){
                            // The address's index now: an earlier delete may have moved it since
                            // its row was bound.
                            int index = 0;
                            // Scans from index 0 until the ids match; Integer.equals compares
                            // values, so boxed ids outside the cached range still match.
                            while (!addressId.equals(addressList.get(index).getId())) {
                                index++;
                            }
                            addressList.remove(index);

                            // 如果删除的是选中项，重置选中位置
                            if (selectedPosition == index) {
                                selectedPosition = -1;
                                // 重新查找默认地址
                                findDefaultAddressPosition();
                            }
                            // 如果删除的是前面的项，更新选中位置
                            else if (selectedPosition > index) {
                                selectedPosition--;
                            }

                            // Every row is redrawn because the rows after the removed one shift up
                            // and need new positions.
                            notifyDataSetChanged();
                            ToastUtils.showToast(context, "删除成功");
                            return;
                        }
                        ToastUtils.showToast(context, normalResponse == null ? "网络错误" : normalResponse.getMessage());
                    }
                });

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
