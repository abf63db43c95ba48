/*
 * Shows a list of orders, one row per order, each row inflated from the layout id given to the
 * constructor. A row is filled from the order's first item, its totals and its status. The status
 * decides which of the details, pay, cancel and delete controls are shown. Details and pay start
 * an activity with the order number as an extra. Cancel and delete open a confirm dialog that
 * calls the OrderRepository; on a 200 response the dialog removes the row from the shared list and
 * tells the RecyclerView which rows moved.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.OrderDetailActivity;
import com.obvazo.lab.activity.PayActivity;
import com.obvazo.lab.entity.response.NormalResponse;
import com.obvazo.lab.model.order.Orders;
import com.obvazo.lab.repository.order.OrderRepository;
import com.obvazo.lab.util.LoadImg;
import com.obvazo.lab.util.ToastUtils;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder>{

    private Context context;

    private int resource;

    /**
     * Held by reference, not copied, so the removals done after a delete or cancel change the
     * caller's list as well.
     */
    private List<Orders> ordersList;

    private int selectedPosition = -1;

    private OnButtonClickListener buttonClickListener;

    /**
     * One repository per adapter, shared by every delete and cancel dialog it opens.
     */
    private OrderRepository orderRepository = new OrderRepository();

    public OrderListAdapter(Context context, int resource, List<Orders> ordersList) {
        this.context = context;
        this.resource = resource;
        this.ordersList = ordersList;
    }


    /**
     * notifyDataSetChanged rebinds every row. A null list is accepted and shows zero rows through
     * getItemCount.
     */
    public void setList(List<Orders> ordersList) {
        this.ordersList = ordersList;

        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position; with three
     * orders, position 3 or -1 both give null.
     */
    public Orders getSelectItem(int position){
        if(ordersList==null || position < 0 || position >= ordersList.size()){
            return null;
        }

        return ordersList.get(position);
    }



    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row root's layout params apply.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Only reached when getItemCount is above zero, so ordersList is not null here.
        Orders orders = ordersList.get(position);

        // The row shows only the first item of the order. When the item list is empty, these five
        // views are not set in this bind.
        if(!orders.getOrderInfoList().isEmpty()){
            LoadImg.loadImage(holder.order_image, orders.getOrderInfoList().get(0).getImage());
            holder.order_name.setText(orders.getOrderInfoList().get(0).getProductName());
            holder.order_desc.setText(orders.getOrderInfoList().get(0).getSku());
            holder.order_price.setText("￥ " + orders.getOrderInfoList().get(0).getPayPrice());
            holder.order_number.setText("×" + orders.getOrderInfoList().get(0).getPayNum());
        }

        holder.order_num.setText(orders.getOrderNo());
        // The total item count is followed by fixed label text, then the total price on its own
        // view.
        holder.order_number_desc.setText(orders.getTotalNum() + "件商品,总金额");
        holder.order_total_price.setText("￥" + orders.getTotalPrice());
        // Status 0 hides details and shows pay and cancel. Statuses 6 and 9 show delete. The other
        // listed codes only set the label, and codes not listed, such as 7 or 8, set no text.
        // A recycled row first gets the buttons of a plain row back.
        holder.see_details.setVisibility(View.VISIBLE);
        holder.buy_order.setVisibility(View.GONE);
        holder.cancel_order.setVisibility(View.GONE);
        holder.delete_order.setVisibility(View.GONE);
        switch (orders.getStatus()) {
            case 0:
                holder.order_status.setText("待支付");
                holder.see_details.setVisibility(View.GONE);
                holder.buy_order.setVisibility(View.VISIBLE);
                holder.cancel_order.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.order_status.setText("待发货");
                break;
            case 2:
                holder.order_status.setText("部分发货");
                break;
            case 3:
                holder.order_status.setText("待核销");
                break;
            case 4:
                holder.order_status.setText("待收货");
                break;
            case 5:
                holder.order_status.setText("已收货");
                break;
            case 6:
                holder.order_status.setText("已完成");
                holder.delete_order.setVisibility(View.VISIBLE);
                break;
            case 9:
                holder.order_status.setText("已取消");
                holder.delete_order.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }



        // Listeners are set on every bind and replace the ones a recycled view had. Each one
        // captures this bind's order and position. NEW_TASK lets startActivity run when the
        // context is not an Activity.
        holder.see_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context , OrderDetailActivity.class);
                intent.putExtra("orderNo", orders.getOrderNo());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.delete_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the row to remove. It stays right
                // because removals rebind the later rows, which sets new captured positions.
                showSimpleDialog(orders.getOrderNo(), position);
            }
        });

        holder.buy_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay screen gets both the order number and the order's pay price as extras.
                Intent intent = new Intent(context , PayActivity.class);
                intent.putExtra("orderNo", orders.getOrderNo());
                intent.putExtra("payPrice", orders.getPayPrice());

                context.startActivity(intent);
            }
        });

        holder.cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSimpleDialogCancel(orders.getOrderNo(), position);
            }
        });

    }

    /**
     * Builds the delete confirmation on the shared custom dialog layout. Its views are looked up
     * on the dialog after show(), when the dialog content exists.
     */
    public void showSimpleDialog(String orderNo, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btn_personal = dialog.findViewById(R.id.btn_personal);
        Button btn_enterprise = dialog.findViewById(R.id.btn_enterprise);

        TextView dialog_message = dialog.findViewById(R.id.dialog_message);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);

        dialog_title.setText("");
        // btn_enterprise serves as the confirm button and btn_personal only dismisses.
        btn_enterprise.setText("确认");
        btn_enterprise.setTextColor(context.getColor(R.color.red));
        btn_personal.setText("取消");
        dialog_message.setText("确定删除该订单?");


        btn_enterprise.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // observeForever needs no LifecycleOwner, which this adapter does not have. A code
                // of 200 counts as success; any other code shows the server message, and a failed
                // request shows 网络错误.
                orderRepository.orderDelete(orderNo).observeForever(new Observer<NormalResponse>() {
                    @Override
                    public void onChanged(NormalResponse data) {
                        dialog.dismiss();
                        // The bounds check skips the removal if the list has shrunk or been
                        // replaced since bind, but the toast still shows. After removing,
                        // notifyItemRangeChanged rebinds every later row so its captured position
                        // moves down. With 5 orders and position 2 removed, 4 remain and rows 2
                        // and 3 are rebound.
                        if(data != null && data.getCode() == 200) {
                            if (ordersList != null && position >= 0 && position < ordersList.size()) {
                                ordersList.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, ordersList.size() - position);
                            }
                            ToastUtils.showToast(context, "删除成功");
                        }else{
                            ToastUtils.showToast(context, data == null ? "网络错误" : data.getMessage());
                        }
                    }
                });
            }
        });

        btn_personal.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        // Width 0 with weight 1 on both buttons makes the row's width split evenly between them.
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
                0,  // 宽度由 weight 决定
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        btn_enterprise.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                0,  // 宽度由 weight 决定
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        btn_personal.setLayoutParams(params2);
    }

    /**
     * Same dialog as delete but calls cancelOrder. On 200 the row is removed from this list, not
     * redrawn with a cancelled status. A null response and a non-200 code take separate branches
     * here.
     */
    public void showSimpleDialogCancel(String orderNo, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_layout, null);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btn_personal = dialog.findViewById(R.id.btn_personal);
        Button btn_enterprise = dialog.findViewById(R.id.btn_enterprise);

        TextView dialog_message = dialog.findViewById(R.id.dialog_message);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);


        dialog_title.setText("");
        btn_enterprise.setText("确认");
        btn_enterprise.setTextColor(context.getColor(R.color.red));
        btn_personal.setText("取消");
        dialog_message.setText("确定取消该订单?");


        btn_enterprise.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                orderRepository.cancelOrder(orderNo).observeForever(new Observer<NormalResponse>() {
                    @Override
                    public void onChanged(NormalResponse data) {
                        dialog.dismiss();
                        if(data!=null) {

                            if (data.getCode() == 200) {
                                // Same bounds check and rebinding of later rows as in the delete
                                // dialog.
                                if (ordersList != null && position >= 0 && position < ordersList.size()) {
                                    ordersList.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, ordersList.size() - position);
                                }
                                ToastUtils.showToast(context, "取消成功");
                            } else {
                                ToastUtils.showToast(context, data.getMessage());
                            }
                        }else{
                            ToastUtils.showToast(context, "网络错误");
                        }
                    }
                });
            }
        });

        btn_personal.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        // 获取布局参数并设置宽度
        // 通过 weight 设置按钮宽度为 1:1（总比例为 2，每个占 1/2）
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(
                0,  // 宽度由 weight 决定
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        btn_enterprise.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                0,  // 宽度由 weight 决定
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        btn_personal.setLayoutParams(params2);
    }

    /**
     * A null list counts as zero rows, which also keeps onBindViewHolder from running against it.
     */
    @Override
    public int getItemCount() {
        if(ordersList==null){
            return 0;
        }else{
            return ordersList.size();
        }

    }

    /**
     * Finds each row's views once when the row is inflated, so each bind only sets text, images
     * and visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView order_num;
        TextView order_status;
        TextView order_name;
        ImageView order_image;
        TextView order_desc;
        TextView order_price;
        TextView order_number;
        TextView order_number_desc;
        TextView order_total_price;
        TextView see_details;
        TextView delete_order;
        TextView buy_order;
        TextView cancel_order;

        public ViewHolder(View view) {
            super(view);
            order_num = view.findViewById(R.id.order_num);
            order_status = view.findViewById(R.id.order_status);

            order_name = view.findViewById(R.id.order_name);
            order_image = view.findViewById(R.id.order_image);
            order_desc = view.findViewById(R.id.order_desc);
            order_price = view.findViewById(R.id.order_price);
            order_number = view.findViewById(R.id.order_number);

            order_number_desc = view.findViewById(R.id.order_number_desc);
            order_total_price = view.findViewById(R.id.order_total_price);
            see_details = view.findViewById(R.id.see_details);
            delete_order = view.findViewById(R.id.delete_order);

            buy_order = view.findViewById(R.id.buy_order);
            cancel_order = view.findViewById(R.id.cancel_order);
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView view);
    }
}
