/*
 * Lists points records, one row per Integral, each showing the remaining balance, an external
 * number, the creation time, a note and a signed, coloured amount. The list may be null and is
 * then shown as empty. setList swaps it and rebinds every row, and getSelectItem gives
 * bounds-checked access for callers that need the record at a position. The layout id given at
 * construction must contain the five ids the ViewHolder looks up.
 */
package com.obvazo.lab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.user.Integral;

import java.util.List;
import java.util.Objects;

public class IntegralListAdapter extends  RecyclerView.Adapter<IntegralListAdapter.ViewHolder> {

    private Context context;
    private int resource;
    private List<Integral> integralList ;
    private int selectedPosition = -1;

    public IntegralListAdapter(Context context, int resource, List<Integral> integralList) {
        this.context = context;
        this.resource = resource;
        this.integralList = integralList;
    }

    /**
     * Replaces the reference without diffing and notifies, so all visible rows are bound again;
     * null empties the list.
     */
    public void setList(List<Integral> integralList) {
        this.integralList = integralList;
        notifyDataSetChanged();
    }
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged(); // 通知数据变化
    }

    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView buttonView);
    }

    private OnButtonClickListener buttonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
    /**
     * Returns null for a null list or a position outside 0 to size - 1; with three records,
     * position 3 or -1 both give null.
     */
    public Integral getSelectItem(int position) {
       if(integralList != null && position >= 0 && position < integralList.size()){
           return integralList.get(position);
       }
       return null;
    }

    @NonNull
    @Override
    public IntegralListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given at construction, which is also used below to resolve
        // colours.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new IntegralListAdapter.ViewHolder(view);

    }
    @Override
    public void onBindViewHolder(@NonNull IntegralListAdapter.ViewHolder holder, int position) {
        // No bounds check here, because RecyclerView only binds positions below getItemCount.
        Integral data = integralList.get(position);
         // The balance is appended after a fixed label prefix.
         holder.left_integral.setText("剩余积分: "+data.getTagBalance());
        holder.orderNo.setText(data.getExternalNo());
        holder.create_time.setText(data.getGmtCreated());
        holder.description.setText(data.getPostscript());
        // Objects.equals makes a null action fall into the else branch rather than throw. An
        // amount of 50 whose action matches the fixed string shows "-50" in green; any other
        // action shows "+50" in red. Colour is set in both branches because holders are reused.
        if(Objects.equals(data.getAction(), "支出")){
            holder.num.setText("-"+data.getAmt());
            holder.num.setTextColor(context.getColor(R.color.text_green));
        } else {
            holder.num.setText("+"+data.getAmt());
            holder.num.setTextColor(context.getColor(R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        // The null check lets the adapter be attached before data arrives.
        return integralList == null ? 0 : integralList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        TextView left_integral;
        TextView orderNo;
        TextView create_time;

        TextView description;

        TextView num;

        public ViewHolder(View view) {
            super(view);
            left_integral = view.findViewById(R.id.left_integral);
            orderNo = view.findViewById(R.id.orderNo);
            create_time = view.findViewById(R.id.create_time);
            description = view.findViewById(R.id.description);
            num = view.findViewById(R.id.num);
        }
    }
}
