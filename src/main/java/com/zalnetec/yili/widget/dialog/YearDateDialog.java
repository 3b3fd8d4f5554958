/*
 * Three wheels for year, month and day, limited to the last 100 years and to no day after today.
 * initComponents builds the lists from the preset strings. When the year or month wheel stops on a
 * new value, setListener regenerates the wheels that depend on it. OK clamps the chosen values and
 * reports them to the listener.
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

/**
 * 出生日期选择：年（近 100 年）/ 月 / 日三个滚轮，年或月改变时重新生成日
 */
public class YearDateDialog extends BaseDialog {
    /**
     * The year list has YEAR_RANGE + 1 entries, from currentYear - 100 through currentYear.
     */
    private static final int YEAR_RANGE = 100;
    /** 没有预设日期时默认选中的年份（当前年份往前数） */
    private static final int DEFAULT_AGE = 25;

    private WheelView wvYearSelector, wvMonthSelector, wvDaySelector;
    private Button btCancel, btOk;
    /**
     * Captured once in initComponents; both generate methods compare against these values.
     */
    private int currentYear, currentMonth, currentDay;
    /**
     * The year and month the dependent wheels were last built for; endSelect regenerates only when
     * a value differs from these.
     */
    private int selYear, selMonth;
    /**
     * Normalized by setItem; empty means no preset.
     */
    private String itemYear = "", itemMonth = "", itemDay = "";

    private onYearDateSelectListener mOnYearDateSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_year_date_choose, container, false);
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
                if (mOnYearDateSelectListener != null) {
                    int year = Integer.valueOf(wvYearSelector.getSelectedText());
                    int month = Integer.valueOf(wvMonthSelector.getSelectedText());
                    int day = Integer.valueOf(wvDaySelector.getSelectedText());
                    // 滚轮还没停稳时月、日列表可能尚未更新，这里再限制一次
                    month = Math.min(month, genarateMonth(year).size());
                    // Each list runs from 1 up to the last valid value, so its size is the largest
                    // allowed value. For example, a stale day 31 with February in a non-leap year
                    // becomes 28.
                    day = Math.min(day, genarateDay(year, month).size());
                    mOnYearDateSelectListener.dateSelect(year, month, day);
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

        wvYearSelector.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                int year = Integer.valueOf(text);
                // An unchanged year leaves the month and day wheels untouched.
                if (year != selYear) {
                    selYear = year;
                    // 当前年份只能选到当前月
                    wvMonthSelector.resetData(genarateMonth(selYear));
                    // Reads back the month the reset wheel now shows, so the day list is built for
                    // that month.
                    selMonth = Integer.valueOf(wvMonthSelector.getSelectedText());
                    wvDaySelector.resetData(genarateDay(selYear, selMonth));
                }
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        wvMonthSelector.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                int month = Integer.valueOf(text);
                if (month != selMonth) {
                    selMonth = month;
                    wvDaySelector.resetData(genarateDay(selYear, selMonth));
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
        wvYearSelector = (WheelView) view.findViewById(R.id.wv_year_selector);
        wvMonthSelector = (WheelView) view.findViewById(R.id.wv_month_selector);
        wvDaySelector = (WheelView) view.findViewById(R.id.wv_day_selector);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);

        ArrayList<String> years = new ArrayList<>();
        for (int y = currentYear - YEAR_RANGE; y <= currentYear; y++) {
            years.add(String.valueOf(y));
        }
        wvYearSelector.setData(years);
        int posYear = years.indexOf(itemYear);
        if (posYear < 0) {
            // The last index is the current year, so size - 1 - 25 is currentYear - 25; with 101
            // entries that is index 75.
            posYear = years.size() - 1 - DEFAULT_AGE;
        }
        wvYearSelector.setDefault(posYear);
        selYear = Integer.valueOf(years.get(posYear));

        ArrayList<String> months = genarateMonth(selYear);
        wvMonthSelector.setData(months);
        // A missing preset, or one outside this year's allowed months, falls back to the first
        // entry, month 1.
        int posMonth = Math.max(0, months.indexOf(itemMonth));
        wvMonthSelector.setDefault(posMonth);
        selMonth = Integer.valueOf(months.get(posMonth));

        ArrayList<String> days = genarateDay(selYear, selMonth);
        wvDaySelector.setData(days);
        // The same fallback applies to the day: an unmatched preset selects day 1.
        wvDaySelector.setDefault(Math.max(0, days.indexOf(itemDay)));
    }

    private ArrayList<String> genarateMonth(int year) {
        // For the current year, the months stop at the current month.
        int len = year == currentYear ? currentMonth : 12;
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= len; i++) {
            months.add(String.valueOf(i));
        }
        return months;
    }

    private ArrayList<String> genarateDay(int year, int month) {
        int len;
        switch (month) {
            case 2:
                // Gregorian leap rule: 1900 gives 28 days, 2000 gives 29.
                len = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                len = 30;
                break;
            default:
                len = 31;
                break;
        }
        // 不能选今天以后的日期
        if (year == currentYear && month == currentMonth) {
            // This cap is applied after the month length, so for the current month the list ends
            // at today.
            len = currentDay;
        }
        ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i <= len; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    public void setItem(String year, String month, String day) {
        // Parsing and re-stringifying drops leading zeros, so "05" becomes "5" and matches the
        // wheel entries. Text that is not a number throws NumberFormatException.
        itemYear = String.valueOf(Integer.parseInt(year));
        itemMonth = String.valueOf(Integer.parseInt(month));
        itemDay = String.valueOf(Integer.parseInt(day));
    }

    /**
     * 构造回调接口，month 从 1 开始
     */
    public interface onYearDateSelectListener {
        void dateSelect(int year, int month, int day);
    }

    public void setOnYearDateSelectListener(onYearDateSelectListener onYearDateSelectListener) {
        mOnYearDateSelectListener = onYearDateSelectListener;
    }
}
