/*
 * Collects a six-digit password from a bottom-anchored keypad and reports it once through the
 * listener. onCreateView binds the dot views and sends digit and delete taps to inputDigit and
 * deleteDigit, which keep the password buffer and the dots in step. onStart sizes the window, and
 * onCancel forwards a cancel. The listener has to be set before the sixth digit arrives, or the
 * finished password goes nowhere.
 */
package com.obvazo.lab.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obvazo.lab.R;

/**
 * 支付密码输入弹窗
 *
 * Six-digit payment password pad (layout dialog_payment). Each digit shows as a dot in
 * tv_pass1..tv_pass6. The sixth digit closes the dialog and hands the password to
 * OnPasswordInputListener.onInputFinish. Cancelling (back key or a touch outside) calls onCancel.
 * Shown with show(getSupportFragmentManager(), tag).
 */
public class PasswordDialogFragment extends DialogFragment {
    /**
     * Must equal the length of PASS_VIEW_IDS, because passViews is sized by it and filled by index
     * from that array.
     */
    private static final int PASSWORD_LENGTH = 6;

    /**
     * The index in this array is the digit its button enters: DIGIT_BUTTON_IDS[7] is btn_7, which
     * appends "7".
     */
    private static final int[] DIGIT_BUTTON_IDS = {
            R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9
    };

    private static final int[] PASS_VIEW_IDS = {
            R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6
    };

    private final TextView[] passViews = new TextView[PASSWORD_LENGTH];
    /**
     * The buffer length always equals the number of filled dots, so dot i (0-based) shows "●"
     * exactly while i is less than the length.
     */
    private final StringBuilder password = new StringBuilder();
    private OnPasswordInputListener onPasswordInputListener;

    public interface OnPasswordInputListener {
        void onInputFinish(String password);

        void onCancel();
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.onPasswordInputListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 底部弹出的白色窗口
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment, container, false);

        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            passViews[i] = view.findViewById(PASS_VIEW_IDS[i]);
        }
        for (int digit = 0; digit < DIGIT_BUTTON_IDS.length; digit++) {
            // Made fresh on each pass so that each lambda keeps its own digit and not the loop
            // variable.
            final String value = String.valueOf(digit);
            view.findViewById(DIGIT_BUTTON_IDS[digit]).setOnClickListener(v -> inputDigit(value));
        }
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> deleteDigit());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 底部弹出，宽度铺满
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * With "12345" entered, tapping 6 fills passViews[5], dismisses the dialog and reports
     * "123456". Taps after that are dropped by the length guard.
     */
    private void inputDigit(String digit) {
        if (password.length() >= PASSWORD_LENGTH) {
            return;
        }
        password.append(digit);
        passViews[password.length() - 1].setText("●");
        if (password.length() == PASSWORD_LENGTH) {
            // Dismissing is not a cancel, so onCancel is not called for a finished input.
            dismiss();
            if (onPasswordInputListener != null) {
                onPasswordInputListener.onInputFinish(password.toString());
            }
        }
    }

    /**
     * From four digits, a delete leaves three and blanks passViews[3]. On empty input it does
     * nothing.
     */
    private void deleteDigit() {
        if (password.length() == 0) {
            return;
        }
        password.deleteCharAt(password.length() - 1);
        passViews[password.length()].setText("");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onPasswordInputListener != null) {
            onPasswordInputListener.onCancel();
        }
    }
}
