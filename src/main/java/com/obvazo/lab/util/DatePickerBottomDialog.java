package com.obvazo.lab.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.obvazo.lab.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 底部日期选择对话框：年、月、日三个下拉框。月份从1开始，日的数量随年月变化。
 */
public class DatePickerBottomDialog extends Dialog {

    private Spinner spinnerYear;
    private Spinner spinnerMonth;
    private Spinner spinnerDay;
    private Button btnCancel;
    private Button btnConfirm;

    private int minYear = 1900;
    private int maxYear = 2100;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        /**
         * month is 1-based (1 = January).
         */
        void onDateSelected(int year, int month, int dayOfMonth);

        void onCancel();
    }

    public DatePickerBottomDialog(Context context, int defaultYear, int defaultMonth, int defaultDay,
                                  OnDateSelectedListener listener) {
        super(context);
        this.selectedYear = defaultYear;
        this.selectedMonth = defaultMonth;
        this.selectedDay = defaultDay;
        this.listener = listener;

        initDialog();
        initViews();
        setupSpinners();
        setupListeners();
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);

        Window window = getWindow();
        if (window != null) {
            // Only the layout's own background is drawn; the dialog sits on the lower edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.BottomDialogAnimation;
            window.setAttributes(params);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Back key and outside taps report onCancel as the cancel button does.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    private void initViews() {
        spinnerYear = findViewById(R.id.spinner_year);
        spinnerMonth = findViewById(R.id.spinner_month);
        spinnerDay = findViewById(R.id.spinner_day);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
    }

    private void setupSpinners() {
        clampSelection();

        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        spinnerMonth.setAdapter(createAdapter(months));

        updateYearSpinner();
        spinnerMonth.setSelection(selectedMonth - 1);
        updateDaySpinner();
    }

    private void setupListeners() {
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int year = minYear + position;
                if (year != selectedYear) {
                    selectedYear = year;
                    // February changes length with the year.
                    updateDaySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int month = position + 1;
                if (month != selectedMonth) {
                    selectedMonth = month;
                    updateDaySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDay = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnCancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDateSelected(selectedYear, selectedMonth, selectedDay);
            }
            dismiss();
        });
    }

    /**
     * Sets the selectable years, both ends included. A selected year outside the range moves to
     * the nearest end.
     */
    public void setDateRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
        clampSelection();
        updateYearSpinner();
        updateDaySpinner();
    }

    /**
     * Returns the current selection zero-padded, e.g. "1990-05-03".
     */
    public String getSelectedDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDay);
    }

    private void updateYearSpinner() {
        List<String> years = new ArrayList<>();
        for (int y = minYear; y <= maxYear; y++) {
            years.add(y + "年");
        }
        spinnerYear.setAdapter(createAdapter(years));
        spinnerYear.setSelection(selectedYear - minYear);
    }

    /**
     * Rebuilds the day list for the selected year and month, keeping the day when it still exists
     * and otherwise taking the month's last day.
     */
    private void updateDaySpinner() {
        int daysInMonth = getDaysInMonth(selectedYear, selectedMonth);
        if (selectedDay > daysInMonth) {
            selectedDay = daysInMonth;
        }
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= daysInMonth; d++) {
            days.add(d + "日");
        }
        spinnerDay.setAdapter(createAdapter(days));
        spinnerDay.setSelection(selectedDay - 1);
    }

    private void clampSelection() {
        if (selectedYear < minYear) {
            selectedYear = minYear;
        } else if (selectedYear > maxYear) {
            selectedYear = maxYear;
        }
        if (selectedMonth < 1) {
            selectedMonth = 1;
        } else if (selectedMonth > 12) {
            selectedMonth = 12;
        }
        int daysInMonth = getDaysInMonth(selectedYear, selectedMonth);
        if (selectedDay < 1) {
            selectedDay = 1;
        } else if (selectedDay > daysInMonth) {
            selectedDay = daysInMonth;
        }
    }

    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private ArrayAdapter<String> createAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
