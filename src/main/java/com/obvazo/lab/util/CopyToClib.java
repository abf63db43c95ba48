/*
 * Copies a string to the system clipboard as plain text labelled "Copied Text", replacing the
 * current primary clip, then shows a confirming toast.
 */
package com.obvazo.lab.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyToClib {
    public static void copy_to_clib(String text, Context context){
        // 创建剪贴板管理器实例
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // 创建要复制的文本内容
        ClipData clip = ClipData.newPlainText("Copied Text", text);

        // 将文本设置到剪贴板
        clipboard.setPrimaryClip(clip);

        // 显示提示信息
        ToastUtils.showToast(context, "文本已复制到剪贴板");
    }
}
