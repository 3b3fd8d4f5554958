/*
 * Builds a menstrual-cycle report screen: a small calendar with recorded and predicted period days
 * and ovulation days marked, a tip on the current phase or the days left until the next period,
 * step totals, a weekly health score and a step-based advice tip. setMensesInfo stores the period
 * dates and cycle interval as fragment arguments, and getExtraParams copies them into fields. The
 * calendar's month-change callback and setNextMensesRemain then read those fields to draw marks
 * and set the tip. The calendar's state is saved and restored under one shared bundle key.
 */
package com.zalnetec.yili.ui.menses;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.ble.model.Step;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.SleepTable;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.util.MensesDateHelper;
import com.zalnetec.yili.widget.caldroid.SmallCaldroidFragment;
import com.zalnetec.yili.widget.caldroid.roomoramsCaldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MensesReportFragment extends BaseFragment {

    private SmallCaldroidFragment smallCaldroidFragment;
    private TextView tvMensesTips,tvCount1Val,tvCountAllVal,tvSleepTip,tvSportsTip,tvTipContent,tvHealthScore;

    private String account;

    /**
     * Both dates stay null when unset, and beginDate wins over lastDate in both onChangeMonth and
     * setNextMensesRemain.
     */
    private Date beginDate;
    private Date lastDate;
    /**
     * The cycle length passed to MensesDateHelper.countNextMenses; getExtraParams replaces it with
     * the argument value or the same default.
     */
    private int interval = MensesDateHelper.default_interval;
    private ImageButton ivb_return;

    /**
     * The step count of the first record returned by StepTable.getRangeData; it stays 0 when no
     * record exists, which selects the lowest advice tip.
     */
    private int step;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = CommonData.getAccount(App.getApp());
        smallCaldroidFragment = new SmallCaldroidFragment();
        if (savedInstanceState != null) {
            // The key must match the one used in onSaveInstanceState for the saved month and state
            // to come back.
            smallCaldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Calendar.MONTH is zero-based, so March reads 2 and is passed as 3.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            smallCaldroidFragment.setArguments(args);
        }
        // The calendar is placed as a child fragment in this fragment's calendarContainer layout
        // slot.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendarContainer, smallCaldroidFragment);
        t.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        smallCaldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.menses_report_fragment,container,false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 for an absent key, so a missing or non-positive timestamp leaves
            // the date null and the screen shows no period data.
            long date = args.getLong("lastDate");
            if (date > 0) {
                lastDate = new Date(date);
            }
            long begin = args.getLong("beginDate");
            if (begin > 0) {
                beginDate = new Date(begin);
            }
            interval = args.getInt("interval",MensesDateHelper.default_interval);
        }
    }

    @Override
    protected void initComponents(View view) {
        tvMensesTips = (TextView)view.findViewById(R.id.tvMensesTips);
        tvCount1Val = (TextView)view.findViewById(R.id.tv_count1Val);
        tvCountAllVal = (TextView)view.findViewById(R.id.tv_countAllVal);
        tvSleepTip = (TextView)view.findViewById(R.id.tv_sleepTip);
        tvSportsTip = (TextView)view.findViewById(R.id.tv_sportsTip);
        tvTipContent = (TextView)view.findViewById(R.id.tv_tipContent);
        ivb_return=(ImageButton)view.findViewById(R.id.ivb_return);
        tvHealthScore=(TextView)view.findViewById(R.id.tv_healthScore);
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        setHealthScore();

        String account = CommonData.getAccount(getActivity());
        int currentMensesSum = StepTable.getCurrentMensesSum(getActivity().getContentResolver(),account);
        // A zero or negative sum is shown as "0 步".
        if (currentMensesSum > 0) {
            tvCount1Val.setText(currentMensesSum + " 步");
        } else {
            tvCount1Val.setText("0 步");
        }

        int currentMonthSum = StepTable.getCurrentMonthSum(App.getApp().getContentResolver(), account);
        if (currentMonthSum > 0) {
            tvCountAllVal.setText(currentMonthSum + " 步");
        } else {
            tvCountAllVal.setText("0 步");
        }

        List<Step> data = StepTable.getRangeData(App.getApp().getContentResolver(),
                1, account);
        // On a null or empty result, step keeps its previous value.
        if (data != null && !data.isEmpty()) {
            step = data.get(0).getStep();
        }
        setStepTip();

        SleepTable.getRangeData(App.getApp(),0,account);
    }


    private void setHealthScore(){
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting it always lands on
        // the Saturday before today. Wednesday (4) moves back four days and Sunday (1) moves back
        // one.
        Calendar end = Calendar.getInstance();// 结束时间
        end.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int day = end.get(Calendar.DAY_OF_WEEK);
        end.add(Calendar.DATE, -day);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        final int day_4a_week = 7;
        // Begin is the Saturday a week earlier, also at 23:59:59, so the summed window covers the
        // seven days from Sunday to Saturday of the last full week.
        Calendar begin =(Calendar) end.clone();// 开始时间
        begin.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        begin.add(Calendar.DATE, -day_4a_week);
        begin.set(Calendar.HOUR_OF_DAY, 23);
        begin.set(Calendar.MINUTE, 59);
        begin.set(Calendar.SECOND, 59);
        int rangeSum = StepTable.getRangeSum(App.getApp().getContentResolver(),
                begin.getTime(),end.getTime(),account);//上周七天内步数之和
        // A weekly sum of zero leaves the score at 0. Otherwise the score is graded within the
        // range of the daily average (integer division) that the sum falls in.
        int score=0;

        // 10507 is 7×1501 and 21007 is 7×3001, the smallest sums whose daily average reaches 1501
        // and 3001. A sum of 10506 averages 1500 and still falls in the first band.
        if(rangeSum>0 && rangeSum<10507){
            // An average up to 1500 scores 25 to 50. 7000 gives 1000*25/1500=16, so the score
            // is 41. 10500 gives 1500*25/1500=25, so the score is 50.
            score=25+(rangeSum/day_4a_week)*25/1500;
        }else if(rangeSum>=10507 && rangeSum<21007){
            // Up to 3000 scores 81 to 99. 14000 gives (2000-1500)*18/1500=6, so the score is 87.
            // 21000 gives 1500*18/1500=18, so the score is 99.
            score=81+(rangeSum/day_4a_week-1500)*18/1500;
        }else if(rangeSum>=21007){
            // Above 3000 scores 66 to 80. 21007 gives (3001-3000)*14/1000=0, so the score is 66.
            // 28000 and anything above give 1000*14/1000=14, so the score is 80.
            score=66+(Math.min(rangeSum/day_4a_week,4000)-3000)*14/1000;
        }
        tvHealthScore.setText(String.valueOf(score)+"分");
    }
    @Override
    protected void setListener() {
        super.setListener();
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int month, int year) {
                // The phase tip is recomputed on every month change, as well as the marks.
                setNextMensesRemain();
                // Clearing first keeps marks from the previously shown month from lingering after
                // the redraw.
                smallCaldroidFragment.clearFlagLineColorForDateTimes();
                if (beginDate != null) {
                    smallCaldroidFragment.setStartDate(beginDate);
                    // Predictions run up to the last day of the displayed month, so every cycle
                    // that starts within or before that month gets marked.
                    Date temp = MensesDateHelper.getLastDayOfMonth(year,month);
                    List<Date> predictionList = MensesDateHelper.countNextMenses(beginDate,temp,interval);
                    int i = 0;
                    for (Date d : predictionList) {
                        // the first period is the recorded one, the rest are predictions
                        if (i == 0) {
                            setMensesForDates(new MensesDateHelper.DateWrap(d, 1),true);
                        } else {
                            setMensesForDates(new MensesDateHelper.DateWrap(d, 0),true);
                        }
                        i++;
                    }
                    // Marks are only stored by setMensesForDates; the calendar draws them after
                    // this refresh.
                    smallCaldroidFragment.refreshView();
                } else if (lastDate != null) {
                    Date temp = MensesDateHelper.getLastDayOfMonth(year,month);
                    List<Date> predictionList = MensesDateHelper.countNextMenses(lastDate,temp,interval);
                    for (Date d : predictionList) {
                        setMensesForDates(new MensesDateHelper.DateWrap(d, 0),true);
                    }
                    smallCaldroidFragment.refreshView();
                }
            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {

            }

        };
        smallCaldroidFragment.setCaldroidListener(listener);

        tvSleepTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sleep tip empties the shared tip text.
                tvTipContent.setText("");
            }
        });
        tvSportsTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sports tip restores the step advice, since the sleep tip may have
                // cleared it.
                setStepTip();
            }
        });
        ivb_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void setStepTip() {
        // The bands use the same limits as the daily averages in setHealthScore: up to 1500, 1501
        // to 3000, 3001 to 4000, and above 4000. For example, 2000 steps gives the second message,
        // and a negative count falls into the first.
        if (step <= 1500) {
            tvTipContent.setText("今天的运动量有点少喽，明天加油！不过妹子可根据个人体质，着情参考噢！");
        } else if (step >= 1501 && step <= 3000) {
            tvTipContent.setText("今天的运动量适当，身体感觉不错吧：）不过妹子可根据个人体质，着情参考噢！");
        } else if (step >= 3001 && step <= 4000) {
            tvTipContent.setText("今天是不是有点累了？明天少动动啦。不过妹子可根据自己的体质，着情参考噢！");
        } else {
            tvTipContent.setText("辛苦的一天终于过去，好好休息，明天可要对自己好点啦！不过妹子可根据个人体质，着情参考噢！");
        }
    }

    /**
     * 更新经期信息数据
     *
     * @param lastDate     上次月经时间
     * @param beginDate    开始记录月经时间
     * @param interval     月经间隔
     */
    public void setMensesInfo(long lastDate, long beginDate, int interval) {
        // getExtraParams reads these keys back into fields, where a zero timestamp is treated as
        // unset.
        Bundle b = buildArguments();
        b.putLong("lastDate", lastDate);
        b.putLong("beginDate", beginDate);
        b.putInt("interval", interval);
        setArguments(b);
    }

    /**
     * 标注经期和排卵期
     *
     * @param start 开始时间（封装对象）
     */
    private void setMensesForDates(MensesDateHelper.DateWrap start, boolean markOvulate) {
        // The formatter uses the device's default time zone, unlike the GMT+8 calendars elsewhere
        // in this class.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if (smallCaldroidFragment != null) {
            String strDay = formatter.format(start.getDate());
            long tempDay = 0;
            try {
                // Formatting and parsing back drops the time of day, leaving local midnight of the
                // start day; if parsing fails, tempDay stays 0.
                tempDay = formatter.parse(strDay).getTime();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Marks menses_range consecutive days starting on the start day.
            for (int i = 1; i <= MensesDateHelper.menses_range; i++) {
                Date mensesDate = new Date(tempDay);
                int color = getResources().getColor(R.color.prediction_menses_color);
                // Type 1 marks the recorded period and any other type marks a predicted one, each
                // with its own color.
                if (start.getType() == 1) {
                    color = getResources().getColor(R.color.menses_color);
                }
                smallCaldroidFragment.setFlagLineColorForDate(color, mensesDate);
                tempDay += MensesDateHelper.oneDay;
            }

            if (!markOvulate) {
                return;
            }

            // After the loop, tempDay sits on the day after the last period day. Skipping the
            // follicular days makes ovulation begin menses_range plus follicular_phase_range days
            // after the start.
            tempDay += MensesDateHelper.follicular_phase_range * MensesDateHelper.oneDay;

            for (int i = 1; i <= MensesDateHelper.ovulate_range; i++) {
                Date ovulateDate = new Date(tempDay);
                smallCaldroidFragment.setFlagLineColorForDate(getResources().getColor(R.color.ovulate_color), ovulateDate);
                tempDay += MensesDateHelper.oneDay;
            }
        }
    }

    /**
     * 当前用户下次月经时间
     */
    private void setNextMensesRemain() {

        // This block sets the tip first; the beginDate block below overwrites it whenever
        // beginDate is set.
        if (lastDate != null) {
            // Predictions run only up to now, so the list describes the cycle the user is in
            // today.
            List<Date> list = MensesDateHelper.countNextMenses(lastDate, new Date(),interval);
            Date nextMenses = MensesDateHelper.getNextMensesDate(list);
            Date now = MensesDateHelper.getToday();
            if (nextMenses != null) {
                tvMensesTips.setText("");
                // The phase checks run in order and the first match sets the text; the countdown
                // shows only when no phase matches.
                if (MensesDateHelper.isMensesRange(list)) {
                    tvMensesTips.setText("当前处于经期.");
                } else if (MensesDateHelper.isFollicular_phase_range(list)) {
                    tvMensesTips.setText("当前处于滤泡期");
                } else if (MensesDateHelper.isOvulatoryRange(list)) {
                    tvMensesTips.setText("当前处于排卵期");
                } else if (MensesDateHelper.isLuteal_phase_range(list)) {
                    tvMensesTips.setText("当前处于黄体期");
                } else {
                    // Integer division drops any partial day, so 2.5 days until the next period
                    // shows as 2.
                    tvMensesTips.setText("距离下次月经还有：" + (nextMenses.getTime() - now.getTime()) / MensesDateHelper.oneDay + "天");
                }
            } else {
                // Shown when no next period date can be found from the predictions.
                tvMensesTips.setText("未设置月经信息");
            }
        } else {
            tvMensesTips.setText("未设置月经信息");
        }

        if (beginDate != null) {
            // The same computation as above, started from beginDate.
            List<Date> list = MensesDateHelper.countNextMenses(beginDate, new Date(),interval);
            Date nextMenses = MensesDateHelper.getNextMensesDate(list);
            Date now = MensesDateHelper.getToday();
            if (nextMenses != null) {
                tvMensesTips.setText("");
                if (MensesDateHelper.isMensesRange(list)) {
                    tvMensesTips.setText("当前处于经期");
                } else if (MensesDateHelper.isFollicular_phase_range(list)) {
                    tvMensesTips.setText("当前处于滤泡期");
                } else if (MensesDateHelper.isOvulatoryRange(list)) {
                    tvMensesTips.setText("当前处于排卵期");
                } else if (MensesDateHelper.isLuteal_phase_range(list)) {
                    tvMensesTips.setText("当前处于黄体期");
                } else {
                    tvMensesTips.setText("距离下次月经还有：" + (nextMenses.getTime() - now.getTime()) / MensesDateHelper.oneDay + "天");
                }
            } else {
                tvMensesTips.setText("未设置月经信息");
            }
        }
    }
}
