/*
 * Displays a weather description, city and temperature supplied by callers. It also shows the
 * current year and a Chinese weekday with month-day date, computed once when the view is created.
 * The date texts are not refreshed afterwards, so a view kept across midnight still shows the day
 * it was created.
 */
package com.zalnetec.yili.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.widget.autofittextview.AutofitTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeaterInfoView extends RelativeLayout {

	private AutofitTextView mTvWeater;
	private TextView mTvCity;
	private TextView mTvTemperature;
	private TextView mTvYear;
	private TextView mTvWeekInfo;

	public WeaterInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather, this,
				true);
		init();
		setDayInfo();
	}

	private void init() {

		mTvWeater = (AutofitTextView) findViewById(R.id.tv_weather);
		// The weather text is capped at two lines, and autofit shrinks its text size to fit them.
		// setWeater reapplies the cap after each text change.
		mTvWeater.setMaxLines(2);		
		mTvWeater.getAutofitHelper().setEnabled(true);
		mTvCity = (TextView) findViewById(R.id.tv_city);
		mTvTemperature = (TextView) findViewById(R.id.tv_temperature);
		mTvYear = (TextView) findViewById(R.id.tv_year);
		mTvWeekInfo = (TextView) findViewById(R.id.tv_weekAndDay);
	}

	public void setWeater(String text) {
		mTvWeater.setText(text);
		mTvWeater.setMaxLines(2);
	}

	public void setCity(String name) {
		// Null or empty values are ignored, keeping the previous or layout text.
		if (!TextUtils.isEmpty(name))
			mTvCity.setText(name);
	}

	public void setTemperature(String temperature) {
		if (!TextUtils.isEmpty(temperature))
			mTvTemperature.setText(temperature);
	}

	private void setDayInfo()
	{
		Calendar calendar = Calendar.getInstance();
		mTvYear.setText(calendar.get(Calendar.YEAR)+"");
		// The weekday name is followed directly by the MM-dd text, with no separator between them.
		mTvWeekInfo.setText(getNiceWeekName().concat(getDay()));
	}
	private String getNiceWeekName() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE",
				Locale.CHINESE);
		return dayFormat.format(calendar.getTime());
	}

	private String getDay() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd",
				Locale.CHINESE);
		return dayFormat.format(calendar.getTime());
	}
}
