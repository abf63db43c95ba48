/*
 * Fills a grid of service menu entries. Each entry shows a picture and a name from a CenterMenu,
 * and a tap navigates to a screen chosen by comparing the entry's name with fixed labels. Most
 * labels start a matching activity with the no-animation flag. The share label instead opens a
 * dialog whose two buttons start BannnerActivity with a "service" extra naming the chosen option.
 * The caller supplies the row layout, and setList swaps the whole backing list and redraws every
 * row.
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
import androidx.recyclerview.widget.RecyclerView;

import com.obvazo.lab.R;
import com.obvazo.lab.activity.AddressManagementActivity;
import com.obvazo.lab.activity.BannnerActivity;
import com.obvazo.lab.activity.BenefitActivity;
import com.obvazo.lab.activity.CustumerRegisterActivity;
import com.obvazo.lab.activity.MyCustomerActivity;
import com.obvazo.lab.activity.PerformanceActivity;
import com.obvazo.lab.activity.WalletActivity;
import com.obvazo.lab.model.user.CenterMenu;
import com.obvazo.lab.util.LoadImg;

import java.util.List;
import java.util.Objects;

public class ServiceGridAdapter extends RecyclerView.Adapter<ServiceGridAdapter.ViewHolder> {

    private Context context;
    private List<CenterMenu> centerMenuList;
    /**
     * Layout resource id given by the caller and inflated for every row. That layout must contain
     * the imageView, badgeTextView and textView ids the holder looks up.
     */
    private int resource;
    /**
     * Starts at -1 and is replaced by setSelectedPosition, which then redraws every row.
     */
    private int selectedPosition = -1;
    private OnButtonClickListener buttonClickListener;

    // 定义点击监听器接口
    public interface OnButtonClickListener {
        void onButtonClick(int position, TextView textView);
    }

    public ServiceGridAdapter(Context context, int resource, List<CenterMenu> centerMenuList) {
        this.context = context;
        this.resource = resource;
        this.centerMenuList = centerMenuList;
    }

    /**
     * Replaces the list reference without copying it and refreshes all rows. A null list is
     * accepted because getItemCount then reports zero rows.
     */
    public void setList(List<CenterMenu> centerMenuList) {
        this.centerMenuList = centerMenuList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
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
        // The item is read by the bound position, so the list must hold at least getItemCount
        // entries at bind time.
        CenterMenu centerMenu = centerMenuList.get(position);
        LoadImg.loadImage(holder.imageView, centerMenu.getPic());
        holder.textView.setText(centerMenu.getName());


        // The listener is rebuilt on each bind, so it captures the centerMenu of the current
        // position. Names are compared with Objects.equals, so a null name matches no label and
        // the tap does nothing. The labels are all different, so at most one branch runs per tap.
        holder.itemView.setOnClickListener(v -> {
            if(Objects.equals(centerMenu.getName(), "代注册")){
                Intent intent = new Intent(context, CustumerRegisterActivity.class);
                // Each menu target is started with FLAG_ACTIVITY_NO_ANIMATION, so the new screen
                // appears without a transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

            if(Objects.equals(centerMenu.getName(), "地址管理")){
                Intent intent = new Intent(context, AddressManagementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

            if(Objects.equals(centerMenu.getName(), "我的钱包")){
                Intent intent = new Intent(context, WalletActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

            if(Objects.equals(centerMenu.getName(), "我的业绩")){
                Intent intent = new Intent(context, PerformanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

            // The share entry opens the chooser dialog instead of starting an activity.
            if(Objects.equals(centerMenu.getName(), "分享")){
                showSimpleDialog();
            }

            if(Objects.equals(centerMenu.getName(), "我的客户")){
                Intent intent = new Intent(context, MyCustomerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

            if(Objects.equals(centerMenu.getName(), "待发收益")){
                Intent intent = new Intent(context, BenefitActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }

        });
    }


    /**
     * Builds and shows the two-button chooser. The findViewById lookups come after show() because
     * an AlertDialog installs its content view only when it is first shown; before that, the
     * lookups return null.
     */
    public void showSimpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because setView attaches the layout to the dialog.
        View dialogLayout = inflater.inflate(R.layout.dialog_custom_layout, null);

        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button btnPersonal = dialog.findViewById(R.id.btn_personal);
        Button btnEnterprise = dialog.findViewById(R.id.btn_enterprise);
        TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);


        // The button, title and message texts are set here in code and replace whatever the layout
        // holds.
        btnEnterprise.setText("客服2");
        btnPersonal.setText("客服1");
        dialogTitle.setText("提示");
        dialogMessage.setText("邀请客服1还是客服2?");


        // Each button first dismisses the dialog and then opens BannnerActivity. The "service"
        // extra carries the button's label, so the target screen can tell which option was chosen.
        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, BannnerActivity.class);
                intent.putExtra("service", "客服1");
                context.startActivity(intent);
            }
        });

        btnEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(context, BannnerActivity.class);
                intent.putExtra("service", "客服2");
                context.startActivity(intent);
            }
        });


        // A width of 0 with weight 1.0 makes the two buttons split the row equally when their
        // parent is a horizontal LinearLayout. Each button gets its own params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );

        btnEnterprise.setLayoutParams(params);
        btnPersonal.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, which matches setList accepting null.
        return centerMenuList == null ? 0 : centerMenuList.size();
    }

    /**
     * Holds the row's picture, badge and name views, looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView badgeTextView;
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            badgeTextView = itemView.findViewById(R.id.badgeTextView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
