/*
 * Picks a recent date from the current month and the two before it, and reports year, month and
 * day to onDateSelectListener on OK. initComponents reads today's date once, builds the month
 * wheel and fills the day wheel for the selected month. The month wheel's endSelect handler then
 * rebuilds the day list whenever a different month is chosen. preMonth records which month the day
 * list belongs to. genarateDay relies on currentYear, currentMonth and currentDay, so it gives
 * correct lists only after initComponents has set them. To preselect a date, setItem must come
 * before the view is built.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnetec.yili.R;
import com.zalnetec.yili.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class DateDialog extends BaseDialog {
    private WheelView wvMonthSelector, wvDaySelector;
    private Button btCancel, btOk;
    /**
     * Captured once when the view is built. A dialog left open past midnight keeps the old date.
     */
    private int currentYear, currentMonth, currentDay;
    /**
     * The month whose days the day wheel currently holds. initComponents overwrites it with the
     * month actually selected, before any user input.
     */
    private int preMonth = 1;
    private String itemMonth = "", itemDay = "";

    private onDateSelectListener mOnDateSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_date_choose, container, false);
        return mContentView;
    }


    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDateSelectListener != null) {
                    int month = Integer.valueOf(wvMonthSelector.getSelectedText());
                    int day = Integer.valueOf(wvDaySelector.getSelectedText());
                    // The month wheel holds only month numbers, so the year is worked out here.
                    // For example, on 10 January, choosing 12 reports December of the previous
                    // year.
                    int year = currentYear;
                    // months 11/12 shown in January/February belong to the previous year
                    if ((currentMonth == 1 || currentMonth == 2) && (month == 11 || month == 12)) {
                        year--;
                    }
                    mOnDateSelectListener.dateSelect(year, month, day);
                }
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wvMonthSelector.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void endSelect(int id, String text) {
                int month = Integer.valueOf(text);
                // Comparing with preMonth skips rebuilding the day list when the month has not
                // actually changed.
                if (month != preMonth) {
                    preMonth = month;
                    ArrayList<String> days = genarateDay(month);
                    wvDaySelector.resetData(days);
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
    }

    @Override
    protected void initComponents(View view) {
        btOk = (Button) view.findViewById(R.id.btn_ok);
        btCancel = (Button) view.findViewById(R.id.btn_cancel);
        wvMonthSelector = (WheelView) view.findViewById(R.id.wv_month_selector);
        wvDaySelector = (WheelView) view.findViewById(R.id.wv_day_selector);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 shown on the wheel.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
        // the month wheel holds the current month and the two before it
        ArrayList<String> months = new ArrayList<>();
        // Traced for January: start with "1", then stepping back wraps 0 to 12 and then reaches
        // 11, each inserted at the front, giving ["11","12","1"]. In May it gives ["3","4","5"].
        int m = currentMonth;
        months.add(String.valueOf(m));
        for (int i = 0; i < 2; i++) {
            if (--m <= 0) {
                m = 12;
            }
            months.add(0, String.valueOf(m));
        }
        wvMonthSelector.setData(months);

        int posMonth = months.indexOf(itemMonth);
        if (posMonth >= 0) {
            wvMonthSelector.setDefault(posMonth);
        } else {
            // Index 2 is always the current month, the last of the three entries.
            wvMonthSelector.setDefault(2);
        }

        // the day wheel starts with the days of the month shown
        preMonth = Integer.valueOf(wvMonthSelector.getSelectedText());
        ArrayList<String> days = genarateDay(preMonth);
        // Looked up before the day wheel is filled. A preset day past the end of the list gives -1
        // and no default, for example 31 in a 30-day month or any day after today in the current
        // month.
        int posDay = days.indexOf(itemDay);
        wvDaySelector.setData(days);
        if (posDay >= 0) {
            wvDaySelector.setDefault(posDay);
        }
    }

    private ArrayList<String> genarateDay(int month) {
        int len;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                len = 31;
                break;
            case 2:
                // Gregorian leap rule: 2024 and 2000 give 29, while 1900 would give 28. February
                // only appears when the current month is February, March or April, and all of
                // those fall in currentYear.
                if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0)) {
                    len = 29;
                } else {
                    len = 28;
                }
                break;
            default:
                len = 30;
                break;
        }

        ArrayList<String> days = new ArrayList<>();
        // the current month only offers days up to today
        if (month == currentMonth) {
            // For example, on the 15th the current month offers days 1 to 15.
            len = currentDay;
        }
        for (int i = 1; i <= len; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    public void setItem(String month, String day) {
        // parseInt strips leading zeros, so "03" becomes "3" and matches the wheel labels. A
        // non-numeric argument throws NumberFormatException here.
        itemMonth = String.valueOf(Integer.parseInt(month));
        itemDay = String.valueOf(Integer.parseInt(day));
    }

    /**
     * 构造回调接口
     */
    public interface onDateSelectListener {
        void dateSelect(int year, int month, int day);
    }

    public void setOnDateSelectListener(onDateSelectListener onDateSelectListener) {
        mOnDateSelectListener = onDateSelectListener;
    }
}
