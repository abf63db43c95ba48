/*
 * Modal dialog that shows an available version and offers update, skip or cancel. It is built with
 * an UpdateInfo and a listener. onCreate inflates the layout, and initView then fills the version
 * text and wires the buttons, each of which dismisses the dialog before it notifies the listener.
 * The back key and outside taps cannot close it, so a button is the only way out.
 */
package com.obvazo.lab.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvazo.lab.R;
import com.obvazo.lab.model.config.UpdateInfo;

import java.util.Objects;

public class UpdateDialog extends Dialog {
    
    private UpdateInfo updateInfo;
    private OnUpdateListener listener;
    private UpdateSkipManager skipManager;

    /**
     * onSkip receives the displayed version string so the caller can store it; onUpdate and
     * onCancel carry no data.
     */
    public interface OnUpdateListener {
        void onUpdate();
        void onSkip(String version);
        void onCancel();
    }

    public UpdateDialog(Context context, UpdateInfo updateInfo, OnUpdateListener listener) {
        super(context, R.style.UpdateDialogStyle);
        this.updateInfo = updateInfo;
        this.listener = listener;
        this.skipManager = new UpdateSkipManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        // 设置对话框不可取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        TextView tvVersion = findViewById(R.id.tv_version);
        TextView tvSize = findViewById(R.id.tv_size);
        TextView tvContent = findViewById(R.id.tv_content);
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnUpdate = findViewById(R.id.btn_update);
        Button btnSkip = findViewById(R.id.btn_skip);

        // 设置版本信息
        tvVersion.setText("最新版本: v" + updateInfo.getAppVersion());

        // 根据openUpgrade字段控制按钮显示
        if (!Objects.equals(updateInfo.getOpenUpgrade(), "0")) {
            btnCancel.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);
        }

        // 取消按钮点击
        btnCancel.setOnClickListener(v -> {
            dismiss();
            // The listener is optional; with null, each button just closes the dialog.
            if (listener != null) {
                listener.onCancel();
            }
        });

        // 跳过此次按钮点击
        btnSkip.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSkip(updateInfo.getAppVersion());
            }
        });

        // 立即更新按钮点击
        btnUpdate.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onUpdate();
            }
        });
    }
}
