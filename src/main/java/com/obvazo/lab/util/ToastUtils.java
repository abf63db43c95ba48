/*
 * Shows a short toast with a custom layout, placed at the bottom centre and raised 100 pixels from
 * the bottom edge.
 */
package com.obvazo.lab.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvazo.lab.R;

public class ToastUtils {
    
    public static void showToast(Context context, String message) {
        // Check if message is empty
        if (message == null || message.isEmpty()) {
            // A null or empty message shows nothing.
            return;
        }
        
        // Inflate custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the toast takes the view over through setView.
        View layout = inflater.inflate(R.layout.custom_toast, null);
        
        // Set the toast text
        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(message);
        
        // Create a custom toast
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        
        // 设置Toast显示位置为底部，并在y轴上偏移一点距离
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        
        toast.show();
    }
}
