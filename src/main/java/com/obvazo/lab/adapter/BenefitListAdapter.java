/*
 * Lists benefit orders, each row showing its order number, creation time, description, status and
 * sent amount with a plus sign. Tapping a row's details icon builds a popup list under that icon.
 * The popup's first line is the summed amount of the order's items, followed by one name:amount
 * line per item. The popup's width comes from measuring the longest of those lines and adding a
 * fixed margin on both sides.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.user.Benefit;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BenefitListAdapter extends RecyclerView.Adapter<BenefitListAdapter.ViewHolder> {
    private final Context context;
    private List<Benefit> ordersList;
    private final int resource;
    private BenefitListAdapter.OnButtonClickListener buttonClickListener;
    private int selectedPosition = -1;
    public BenefitListAdapter(Context context, int resource, List<Benefit> ordersList) {
        this.context = context;
        this.resource = resource;
        this.ordersList = ordersList;
    }

    public void setList(List<Benefit> ordersList) {
        this.ordersList = ordersList;
        notifyDataSetChanged();
    }
    // 设置选中位置
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
    public void setOnButtonClickListener(BenefitListAdapter.OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    /**
     * Returns null rather than throwing for a null list or an out-of-range position.
     */
    public Benefit getSelectItem(int position) {
        if (ordersList != null && position >= 0 && position < ordersList.size()) {
            return ordersList.get(position);
        }
        return null; // 位置无效时返回null
    }
    @NonNull
    @Override
    public BenefitListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new BenefitListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BenefitListAdapter.ViewHolder holder, int position) {
        Benefit item = ordersList.get(position);

        holder.orderNo.setText("订单编号: "+item.getExternalNo());
        holder.create_time.setText("创建时间: "+item.getCreateTime());
        holder.description.setText("说明: "+item.getDescription());
        holder.status.setText(item.getStatus());
        // The amount string is shown as given, prefixed with a plus sign and not reformatted.
        holder.money.setText("+"+item.getSendAmt());

        holder.details.setOnClickListener(v -> {
            showPopupWindow(holder.details, item);
        });
    }

    private void showPopupWindow(View anchorView, Benefit item) {

        // 弹窗内容：总积分 + 各明细
        List<String> stringList = Stream.concat(
                Stream.of("总积分: " +
                        item.getItems().stream().mapToDouble(item1->Double.parseDouble(item1.getAmt())).sum()
                ),
                item.getItems().stream().map(item1->item1.getName()+":"+item1.getAmt())
        ).collect(Collectors.toList());

        ArrayAdapter<String> linesAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,
                stringList.stream().toArray(String[]::new)
                );
        // 创建ListView
        ListView listView = new ListView(context);
        listView.setAdapter(linesAdapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDividerHeight(1);

// 先测量内容宽度，再设置PopupWindow宽度
        Paint paint = new Paint();
        // Paint.setTextSize takes pixels, so the widths below are measured at 16 px.
        paint.setTextSize(16);
        float maxWidth = 0;

// 测量所有文本的最大宽度
        for (int i = 0; i < linesAdapter.getCount(); i++) {
            String line = linesAdapter.getItem(i);
            float width = paint.measureText(line);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

// 添加padding和margin
        int padding = (int) (62 * context.getResources().getDisplayMetrics().density) * 2; // 62dp转换为px，两侧各一份
        int popupWidth = (int) (maxWidth + padding);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // 创建PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                listView,
                popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true // 设置可获取焦点
        );

        // 设置背景，使其可以点击外部消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // 设置点击外部可消失
        popupWindow.setOutsideTouchable(true);

        // 显示弹窗
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data is set.
        return ordersList == null ? 0 : ordersList.size();
    }

    // 点击监听接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView button);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView orderNo;
        TextView create_time;
        TextView description;
        TextView money;
        TextView status;
        ImageView details;
        public ViewHolder(View view) {
            super(view);
            orderNo = view.findViewById(R.id.orderNo);
            description = view.findViewById(R.id.description);
            status = view.findViewById(R.id.status);
            money = view.findViewById(R.id.money);
            details = view.findViewById(R.id.details);
            create_time= view.findViewById(R.id.create_time);
        }
    }
}
