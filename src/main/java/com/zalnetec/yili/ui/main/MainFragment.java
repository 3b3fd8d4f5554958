/*
 * Runs the home screen: it loads the stored user to show the days until the next period and a
 * cycle-phase tip, reads today's step total and last week's steps from local tables, and locates
 * the device to fetch weather. processLogic starts this chain, and onHiddenChanged repeats the
 * user load each time the screen is shown again. A content observer on TodayTable refreshes the
 * step total whenever that table changes. A location fix stores the city in preferences and sends
 * the weather request, whose reply fills the weather view, two index tips and a sensitivity
 * figure. Clicks on the summary tiles switch to other fragments or open the report activity.
 */
package com.zalnetec.yili.ui.main;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.ble.model.Today;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.StepTable;
import com.zalnetec.yili.db.TodayTable;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.entity.response.WeatherResponse;
import com.zalnetec.yili.http.JsonType;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.ui.menses.MensesFragment;
import com.zalnetec.yili.ui.menses.MensesReportAct;
import com.zalnetec.yili.ui.mine.MineFragment;
import com.zalnetec.yili.ui.news.NewsFragment;
import com.zalnetec.yili.ui.sports.HypnographFragment;
import com.zalnetec.yili.util.DateUtil;
import com.zalnetec.yili.util.MensesDateHelper;
import com.zalnetec.yili.util.SharedPreferenceUtil;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.TipSummary;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.WeaterInfoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MainFragment extends BaseFragment {
    private static final String AK = "YOUR_BAIDU_AK";
    private static final String MCODE = "YOUR_BAIDU_MCODE";
    // The weather API address is a setting (system property yili.weather.url).
    private static final String url = System.getProperty("yili.weather.url", "http://api.map.baidu.com/telematics/v3/weather");
    private MessageView messageView_remaining;
    private TipSummary tipSummary;
    private TitleView title_view;
    private WeaterInfoView weaterInfoView;
    private WeatherResponse weatherResponse;
    private MessageView messageView_health;
    private MessageView messageView_exercise;
    private MessageView messageView_messageCount;
    private String city = "上海";
    private User user;

    /**
     * Cycle length in days, used by every next-period calculation; it stays 28 until a user record
     * with a non-empty gap string replaces it.
     */
    private int interval = 28;
    /**
     * Parsed from the user's yyyy-MM-dd strings; setMensesTip prefers beginDate and falls back to
     * lastDate, and an empty string leaves the previously parsed value in place.
     */
    private Date lastDate;
    private Date beginDate;
    /**
     * Class names handed to hideAllFragment before switching to the news or hypnograph screen;
     * processLogic clears and refills it so repeated calls do not add duplicates.
     */
    private List<String> fragments = new ArrayList<>();
    /**
     * setMensesTip sets this, true only in the menstruation range. The weather callbacks read it
     * to choose the sensitivity tip. getUserInfo runs before getLocation, so it is decided before
     * any weather reply arrives.
     */
    private boolean isMenses = false;

    private String account;
    /**
     * Last weather values received; buildSensitivity reads these fields, so before any reply or
     * after a failed request it works from these defaults (null temperature, pm25 "0").
     */
    String weather = "晴";
    String pm25 = "0";
    String temperature = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = CommonData.getAccount(App.getApp());

        // Observes the TodayTable URI and its descendants from creation on; onDestroy removes the
        // same observer instance, so it must stay the one field object.
        App.getApp().getContentResolver().registerContentObserver(TodayTable.Structure
                .CONTENT_URI, true, ToadyTableContentObserver);
    }

    private LocationClient mLocationClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mContentView = inflater.inflate(R.layout.main_fragment, container, false);
        return mContentView;
    }

    @Override
    public void onDestroy() {
        // The location client is only set once getLocation has run, hence the null check before
        // stopping it and removing this fragment's listener.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(MyBDLocationListener);
        }
        App.getApp().getContentResolver().unregisterContentObserver(ToadyTableContentObserver);
        super.onDestroy();
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {

        title_view = (TitleView) view.findViewById(R.id.title_view);
        title_view.setContent("主页");
        weaterInfoView = (WeaterInfoView) view.findViewById(R.id.weaterInfoView);
        tipSummary = (TipSummary) view.findViewById(R.id.tipSummary);
        View messageSummary = view.findViewById(R.id.view_message_summary);
        messageView_remaining = (MessageView) messageSummary.findViewById(R.id
                .messageView_remaining);
        messageView_health = (MessageView) messageSummary.findViewById(R.id.messageView_health);
        messageView_exercise = (MessageView) messageSummary.findViewById(R.id.messageView_exercise);
        messageView_messageCount = (MessageView) messageSummary.findViewById(R.id
                .messageView_messageCount);
    }

    @Override
    protected void setListener() {
        // Each tile switches the shared container R.id.fl_container to another fragment, except
        // the health tile, which opens MensesReportAct as a separate activity.
        messageView_remaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(R.id.fl_container, MainFragment.this, MensesFragment.class.getName
                        ());
            }
        });

        messageView_health.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MensesReportAct.class);
                // user is null until getUserInfo has found a record, in which case the report
                // opens without the extra.
                if (user != null) {
                    intent.putExtra("userInfo", user);
                }
                startActivity(intent);
            }
        });

        messageView_messageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All listed fragments are hidden first so only the newly shown one remains
                // visible in the container.
                hideAllFragment(fragments);
                switchFragment(R.id.fl_container, MainFragment.this, NewsFragment.class.getName());
            }
        });

        messageView_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllFragment(fragments);
                switchFragment(R.id.fl_container, MainFragment.this, HypnographFragment.class
                        .getName());
            }
        });

        weaterInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a short locating notice and starts a fresh location request; the weather
                // refresh follows from the listener once a city is known.
                Toast.makeText(getActivity(), "正在定位", Toast.LENGTH_SHORT).show();
                getLocation();
            }
        });
    }

    @Override
    protected void processLogic() {

        // Refreshes the data in a fixed order: steps from the today table, user and cycle info,
        // last week's score, then location and weather.
        fragments.clear();
        fragments.add(MainFragment.class.getName());
        fragments.add(MensesFragment.class.getName());
        fragments.add(HypnographFragment.class.getName());
        fragments.add(NewsFragment.class.getName());
        fragments.add(MineFragment.class.getName());


        getTodayStepTotal();
        getUserInfo();
        getLastWeekStep();
        getLocation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the user when the fragment becomes visible again so cycle data edited on other
        // screens shows up here.
        if (!hidden) {
            getUserInfo();
        }
    }

    private void getTodayStepTotal() {
        Today today = TodayTable.getToadyData(App.getApp().getContentResolver(), account);
        // A missing row and a total of zero both show "0步".
        if (today != null && today.getAll() != 0) {
            messageView_exercise.getMessage2Instance().setText(new StringBuilder(String.valueOf
                    (today.getAll())).append("步").toString());
        } else {
            messageView_exercise.getMessage2Instance().setText("0步");
        }
    }

    private void getUserInfo() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            user = UserTable.getUserByAccount(App.getApp().getContentResolver(), CommonData
                    .getAccount(App.getApp()));
            // Without a stored user for the account, lose2Login is called and nothing else is
            // updated.
            if (user == null) {
                CommonData.lose2Login(getActivity());
                return;
            } else {
                // Any parse failure jumps to the catch, so later fields and both display updates
                // are skipped; e.g. a non-numeric gap keeps the new dates but leaves the tips as
                // they were.
                if (!TextUtils.isEmpty(user.getLastdate()))
                    lastDate = formatter.parse(user.getLastdate());

                if (!TextUtils.isEmpty(user.getBeingDate()))
                    beginDate = formatter.parse(user.getBeingDate());

                if (!TextUtils.isEmpty(user.getGap()))
                    interval = Integer.parseInt(user.getGap());

                // Must run after the dates and interval are parsed, since both methods read only
                // these fields.
                setNextMensesRemain();
                setMensesTip();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLastWeekStep() {
        Calendar end = Calendar.getInstance();
        end.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting it always lands on the
        // previous week's Saturday; on a Wednesday (4) it goes back four days.
        int day = end.get(Calendar.DAY_OF_WEEK);
        end.add(Calendar.DAY_OF_MONTH, -day);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        // begin is the Saturday one week before end at 23:59:59, so the range spans the seven days
        // of last week between the two Saturdays.
        Calendar begin = (Calendar) end.clone();
        begin.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        begin.add(Calendar.DAY_OF_MONTH, -7);
        begin.set(Calendar.HOUR_OF_DAY, 23);
        begin.set(Calendar.MINUTE, 59);
        begin.set(Calendar.SECOND, 59);

        // Step total for the account between the two instants, as summed by StepTable.
        int sum = StepTable.getRangeSum(App.getApp().getContentResolver(), begin.getTime(), end
                .getTime(), account);
        // Score from the average daily steps (integer division), graded within three ranges of
        // it: up to 1500 scores 25 to 50, up to 3000 scores 81 to 99, above that 66 to 80, the
        // top score from 4000 on. Examples: sum 10500 gives avg 1500 and score 50; sum 14000
        // gives avg 2000 and score 87; sum 35000 gives avg 5000 and score 80. A sum of 0 scores 0.
        int index = 0;
        if (sum > 0 && sum < 10507) {
            index = (sum / 7) * 25 / 1500 + 25;
        }
        if (sum >= 10507 && sum < 21007) {
            index = ((sum / 7) - 1500) * 18 / 1500 + 81;
        }
        if (sum >= 21007) {
            index = (Math.min(sum / 7, 4000) - 3000) * 14 / 1000 + 66;
        }

        messageView_health.getMessage2Instance().setText(new StringBuilder(String.valueOf(index)).append("分").toString());
    }

    private void setNextMensesRemain() {
        // Both blocks write the same view, so when beginDate is set its result replaces the one
        // computed from lastDate.
        TextView tv = messageView_remaining.getMessageInstance();
        if (lastDate != null) {
            List<Date> list = MensesDateHelper.countNextMenses(lastDate, new Date(), interval);
            Date nextMenses = MensesDateHelper.getNextMensesDate(list);
            Date now = MensesDateHelper.getToday();
            if (nextMenses != null) {
                // Whole days left, truncated by integer division; e.g. a next date 3.5 days after
                // today's midnight shows 3.
                tv.setText("距离下次月经还有：" + (nextMenses.getTime() - now.getTime()) / (24 * 3600 *
                        1000) + "天");
            } else {
                tv.setText("未设置月经信息");
            }
        } else {
            tv.setText("未设置月经信息");
        }
        if (beginDate != null) {
            List<Date> list = MensesDateHelper.countNextMenses(beginDate, new Date(), interval);
            Date nextMenses = MensesDateHelper.getNextMensesDate(list);
            Date now = MensesDateHelper.getToday();
            if (nextMenses != null) {
                tv.setText("距离下次月经还有：" + (nextMenses.getTime() - now.getTime()) / (24 * 3600 *
                        1000) + "天");
            } else {
                tv.setText("未设置月经信息");
            }
        }
    }

    private void getLocation() {
        // Stopping before starting restarts the shared client from App so the request asks for a
        // new fix; the result is delivered to MyBDLocationListener.
        mLocationClient = App.getApp().getLocationClient();
        mLocationClient.registerLocationListener(MyBDLocationListener);
        mLocationClient.stop();
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    @Deprecated
    protected void setData2Tip(User data) {

        String lastdate = data.getBeingDate();
        if (TextUtils.isEmpty(lastdate))
            lastdate = data.getLastdate();
        if (data == null) {
            tipSummary.setRemainingTip("暂无");
        } else if (TextUtils.isEmpty(lastdate)) {
            tipSummary.setRemainingTip("暂无");
        } else {
            String[] formatTime = DateUtil.getFormatTime(lastdate);
            if (formatTime != null) {

                int year = Integer.valueOf(formatTime[0]);
                int month = Integer.valueOf(formatTime[1]);     //Calendar 的月份从0开始
                int day = Integer.valueOf(formatTime[2]);

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Calendar preCal = Calendar.getInstance();
                preCal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                preCal.set(year, month - 1, day);
                preCal.set(Calendar.HOUR_OF_DAY, 0);
                preCal.set(Calendar.MINUTE, 0);
                preCal.set(Calendar.SECOND, 0);
                preCal.set(Calendar.MILLISECOND, 0);


                // Whole days from the stored start date to today, both at midnight GMT+8; e.g. a
                // start date four days ago gives 4 and the second tip.
                long dayDiff = (cal.getTimeInMillis() - preCal.getTimeInMillis()) / (1000 * 3600 *
                        24);


                // A dayDiff of 0 or below matches no branch and leaves the current tip unchanged.
                if (dayDiff >= 1 && dayDiff <= 2) {
                    tipSummary.setRemainingTip("大姨妈头2天，得特别注意保暖和休息。");
                } else if (dayDiff >= 3 && dayDiff <= 5) {
                    tipSummary.setRemainingTip("多补水，适当运动，能带来好心情。");
                } else if (dayDiff >= 6 && dayDiff <= 7) {
                    tipSummary.setRemainingTip("欢送大姨妈，心情渐好。");
                } else if (dayDiff >= 8 && dayDiff <= 9) {
                    tipSummary.setRemainingTip("没有大姨妈的日子尽情享受生活吧！");
                } else if (dayDiff >= 10 && dayDiff <= 15) {
                    tipSummary.setRemainingTip("这几天可是又白又美，人见人爱！");
                } else if (dayDiff >= 16 && dayDiff <= 18) {
                    tipSummary.setRemainingTip("排卵期，造人好时机，否则套套伺候噢。");
                } else if (dayDiff >= 19 && dayDiff <= 20) {
                    tipSummary.setRemainingTip("排卵期后几天皮肤会变差，注意保养喽。");
                } else if (dayDiff >= 21 && dayDiff <= 22) {
                    tipSummary.setRemainingTip("排卵期刚过，仍不可掉以轻心。");
                } else if (dayDiff >= 23 && dayDiff <= 27) {
                    tipSummary.setRemainingTip("据说是安全期，甜蜜到腻味也不用担心吧。");
                } else if (dayDiff >= 28) {
                    tipSummary.setRemainingTip("调整心情，做好迎接大姨妈的准备了。");
                }
            } else {
                tipSummary.setRemainingTip("暂无");
            }
        }
    }

    private void setMensesTip() {
        Date baseDate = null;
        // The start date of the period wins over lastDate when both are set.
        if (beginDate != null) baseDate = beginDate;
        else if (lastDate != null) baseDate = lastDate;
        // Reset on every call so isMenses only holds while today falls in the menstruation range
        // of the current cycle.
        isMenses = false;

        if (baseDate != null) {


            List<Date> list = MensesDateHelper.countNextMenses(baseDate, new Date(), interval);
            Date nextMenses = MensesDateHelper.getNextMensesDate(list);
            Date now = MensesDateHelper.getToday();

            long nowTime = now.getTime();
            if (nextMenses != null) {
                long nextMensesTime = nextMenses.getTime();

                // per is the start of the current cycle: the next period date minus one interval,
                // e.g. 28 days before it with the default interval.
                long per = nextMensesTime - (1000L * 24 * 3600 * interval);

                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                Log.e("AAAAAA", sf.format(new Date(per)));
                // Cleared first, so if today falls in none of the four ranges the tip stays empty.
                tipSummary.setRemainingTip("");


                // Inside the period, up to 2 days after per gives the first tip, up to 5 days the
                // second, later days the third; e.g. 4 days after per shows the second.
                if (MensesDateHelper.isMensesRange(list)) {
                    if (nowTime <= per + 2 * 24 * 3600 * 1000) {
                        tipSummary.setRemainingTip("大姨妈头2天，得特别注意保暖和休息。");
                    } else if (nowTime > per + 2 * 24 * 3600 * 1000 && nowTime <= per + 5 * 24 *
                            3600 * 1000) {
                        tipSummary.setRemainingTip("多补水，适当运动，能带来好心情。");
                    } else {
                        tipSummary.setRemainingTip("欢送大姨妈，心情渐好。");
                    }
                    isMenses = true;
                } else if (MensesDateHelper.isFollicular_phase_range(list)) {
                    // The follicular thresholds count from day 7 of the cycle: up to day 9 gives
                    // the first tip, later days the second.
                    per += 7 * 24 * 3600 * 1000;
                    if (nowTime <= per + 2 * 24 * 3600 * 1000) {
                        tipSummary.setRemainingTip("没有大姨妈的日子尽情享受生活吧！");
                    } else {
                        tipSummary.setRemainingTip("这几天可是又白又美，人见人爱！");
                    }
                } else if (MensesDateHelper.isOvulatoryRange(list)) {
                    // Ovulation thresholds count from day 15: up to day 18 gives the first tip,
                    // after that the second.
                    per += 15 * 24 * 3600 * 1000;
                    if (nowTime <= per + 3 * 24 * 3600 * 1000) {
                        tipSummary.setRemainingTip("排卵期，造人好时机，否则套套伺候噢。");
                    } else {
                        tipSummary.setRemainingTip("排卵期后几天皮肤会变差，注意保养喽。");
                    }
                } else if (MensesDateHelper.isLuteal_phase_range(list)) {
                    // Luteal thresholds count from day 20: up to day 22, up to day 27, and later
                    // days each get their own tip.
                    per += 20 * 24 * 3600 * 1000;
                    if (nowTime <= per + 2 * 24 * 3600 * 1000) {
                        tipSummary.setRemainingTip("排卵期刚过，仍不可掉以轻心");
                    } else if (nowTime > per + 2 * 24 * 3600 * 1000 && nowTime <= per + 7 * 24 *
                            3600 * 1000) {
                        tipSummary.setRemainingTip("据说是安全期，甜蜜到腻味也不用担心吧。");
                    } else if (nowTime > per + 7 * 24 * 3600 * 1000) {
                        tipSummary.setRemainingTip("调整心情，做好迎接大姨妈的准备了。");
                    }
                }
            } else {
                tipSummary.setRemainingTip("暂无");
            }
        } else {
            tipSummary.setRemainingTip("暂无");
        }
    }

    private void getWeatherInfo() {
        // Location and output format go through the query builder, which encodes the city; the two
        // keys are appended raw after them, relying on the query already being present.
        String newUrl = buildGetParams(url, buidWeatherParam(city)) + "&ak=" + AK + "&mcode=" +
                MCODE;
        VHttp.get(newUrl, new NormalCallBack<WeatherResponse>(getActivity()) {
            @Override
            public void onSuccess(WeatherResponse data) {
                // Replies whose status is not "success" change nothing, not even the sensitivity
                // tip.
                if (data != null && "success".equalsIgnoreCase(data.getStatus())) {
                    weatherResponse = data;
                    setWeatherInfo(data);
                    setOtherInfo(data);
                    if (isMenses) {
                        tipSummary.setSensitivityTip(buildSensitivity(temperature, pm25, weather));
                    } else {
                        tipSummary.setSensitivityTip("5 %");
                    }

                }
            }

            @Override
            public void onFailure(String reason, Throwable throwable) {
                // On failure the sensitivity is still computed, from whatever weather values were
                // stored before.
                if (isMenses) {
                    tipSummary.setSensitivityTip(buildSensitivity(temperature, pm25, weather));
                } else {
                    tipSummary.setSensitivityTip("5%");
                }
            }
        }, JsonType.WEATHER);
    }

    private void setWeatherInfo(WeatherResponse weatherResponse) {
        if (weatherResponse != null) {
            List<WeatherResponse.ResultsEntity> resultes = weatherResponse.getResults();
            if (resultes != null && !resultes.isEmpty()) {
                // Only the first result and its first day of weather data are shown.
                WeatherResponse.ResultsEntity entity = resultes.get(0);
                if (entity != null) {
                    List<WeatherResponse.ResultsEntity.WeatherDataEntity> weather_data = entity
                            .getWeather_data();
                    if (weather_data != null && !weather_data.isEmpty()) {
                        WeatherResponse.ResultsEntity.WeatherDataEntity weatherDataEntity =
                                weather_data.get(0);

                        if (weatherDataEntity != null) {
                            // weather and pm25 are copied into the fields read later by
                            // buildSensitivity.
                            weather = weatherDataEntity.getWeather();
                            pm25 = entity.getPm25();
                            weaterInfoView.setWeater(weather);


                            temperature = weatherDataEntity.getTemperature();
                            if (!TextUtils.isEmpty(temperature)) {
                                // The pattern removes every whitespace character, e.g. "22 ~ 15"
                                // becomes "22~15", which the split on "~" in buildSensitivity
                                // expects.
                                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                                temperature = p.matcher(weatherDataEntity.getTemperature())
                                        .replaceAll("");
                                weaterInfoView.setTemperature(temperature);
                            }
                        }
                    }

                }
            }
        }
    }

    private void setOtherInfo(WeatherResponse weatherResponse) {
        if (weatherResponse != null) {
            List<WeatherResponse.ResultsEntity> resultes = weatherResponse.getResults();
            if (resultes != null && !resultes.isEmpty()) {
                WeatherResponse.ResultsEntity entity = resultes.get(0);
                if (entity != null) {
                    List<WeatherResponse.ResultsEntity.IndexEntity> indexEntities = entity
                            .getIndex();
                    if (indexEntities != null && !indexEntities.isEmpty()) {
                        for (WeatherResponse.ResultsEntity.IndexEntity e : indexEntities) {
                            // Prefixing "" turns a null title into the text "null", so contains
                            // never throws; a later matching entry overwrites an earlier tip.
                            String title = "" + e.getTitle();
                            if (title.contains("穿衣")) tipSummary.setDressedTip(e.getDes());
                            else if (title.contains("紫外线")) tipSummary.setMakeTip(e.getDes());
                        }
                    }
                }
            }
        }
    }


    private Map<String, String> buidWeatherParam(String city) {
        Map<String, String> map = new HashMap<>();
        // Query parameters for the weather request; the city is the field set by the location
        // listener or its initial value.
        map.put("location", city);
        map.put("output", "json");
        return map;
    }

    private static String buildGetParams(String url, Map<String, String> params) {
        // With null params the url is returned unchanged; entries with null values are skipped and
        // a failing append is ignored, so the remaining parameters still go out.
        if (params != null) {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    try {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    } catch (Exception ignored) {
                    }
                }
            }
            // Order of the parameters follows HashMap iteration, which is not fixed.
            url = builder.build().toString();
        }
        return url;
    }

    private String buildSensitivity(String temperature, String pm25, String weather) {

        // temperature is still null when no weather data has been received yet
        String[] _temperature = temperature == null ? new String[0] : temperature.split("~");
        // 25 is a neutral temperature that adds no point, used when no temperature can be parsed.
        double _temperature_v = 25;
        // An empty, missing or unreadable pm25 counts as 0.
        int _pm25 = 0;
        try {
            _pm25 = Integer.parseInt(pm25);
        } catch (NumberFormatException ignored) {
        }
        int index = 0;

        // The lower of the two range ends is used; e.g. "5~-2" gives -2, which counts as cold.
        if (temperature != null && temperature.length() >= 2) {
            try {
                _temperature_v = Math.min(Double.valueOf(_temperature[0]), Double.valueOf(_temperature[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each condition adds one point: below 10 or above 30 degrees, rain, snow, and PM2.5 above
        // 150, so the total runs from 0 to 4.
        if (_temperature_v < 10) {
            index++;
        } else if (_temperature_v > 30) {
            index++;
        }
        // Both checks can match one text, so weather containing rain and snow scores two points.
        if (weather.contains("雨")) {
            index++;
        }
        if (weather.contains("雪")) {
            index++;
        }
        if (_pm25 > 150) {
            index++;
        }
        String sensitivity;
        // Example: "5~-2" with "小雨" and pm25 "160" scores 3 and returns "60 %"; only all four
        // conditions give "75 %".
        if (index <= 1) {
            sensitivity = "30 %";
        } else if (index <= 3) {
            sensitivity = "60 %";
        } else {
            sensitivity = "75 %";
        }
        return sensitivity;
    }

    BDLocationListener MyBDLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Log.d("L", "" + location.getLocType());
                // Removes every 市 and 县 character from the city name before saving it, so the
                // stored name is what the weather query uses.
                String city = location.getCity();
                if (!TextUtils.isEmpty(city)) {
                    Pattern p = Pattern.compile("市|县");
                    city = p.matcher(city).replaceAll("");
                    SharedPreferenceUtil.savePreference(getActivity(), "location", city);
                }
            }
            // Read back from preferences even after a failed fix, so the last saved city is
            // reused; an empty result means no city has ever been stored.
            String city = (String) SharedPreferenceUtil.getPreference(getActivity(), "location",
                    "");
            MainFragment.this.city = city;
            // Without a city no weather request is sent and the view shows the failure texts
            // instead.
            if (TextUtils.isEmpty(city)) {
                weaterInfoView.setCity("定位失败");
                weaterInfoView.setTemperature(" ");
                weaterInfoView.setWeater("获取天气失败");
            } else {
                weaterInfoView.setCity(city);
                getWeatherInfo();
            }
        }
    };

    /**
     * Changes reported for TodayTable are delivered through a Handler created with the fragment
     * and reload the displayed step total.
     */
    ContentObserver ToadyTableContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getTodayStepTotal();
        }
    };

}
