/*
 * Report screen that reads the User passed as an intent extra. It converts the user's begin and
 * last dates to epoch millis and the gap to an interval, then hands all three to a
 * MensesReportFragment. Any value that is missing or fails to parse stays 0.
 */
package com.zalnetec.yili.ui.menses;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalnetec.yili.R;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.util.MensesDateHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MensesReportAct extends BaseActivity{
	
	public static final String USER_INFO = "userInfo";
	
	private User userInfo;
	
	private long beginDate;//月经开始日期
	private long lastDate;//上次月经日期
	private int interval;//间隔日期
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menses_report);
	}
	
	@Override
	protected void getExtraParams() {
		
	}
	
	@Override
	protected void initComponents() {
		Serializable s = getIntent().getSerializableExtra(USER_INFO);
		if(s!=null&&s instanceof User){
			userInfo = (User) s;
		}
		
		if(userInfo!=null){
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			if(!TextUtils.isEmpty(userInfo.getBeingDate())){
				try{
					Date date = format.parse(userInfo.getBeingDate());
					this.beginDate = date.getTime();
				}catch(Exception e){
					
				}
			}
			
			if(!TextUtils.isEmpty(userInfo.getLastdate())){
				try{
					Date date = format.parse(userInfo.getLastdate());
					this.lastDate = date.getTime();
				}catch(Exception e){
					
				}
			}
			
			// An unparsable or zero gap falls back to the default interval; with no gap at all,
			// interval stays 0.
			if(!TextUtils.isEmpty(userInfo.getGap())){
				try{
					interval = Integer.parseInt(userInfo.getGap());
				}catch(Exception e){}
				if(interval ==0){
					interval = MensesDateHelper.default_interval;
				}
			}
		}
		
	}
	
	@Override
	protected void processLogic() {
		
		String tag = MensesReportFragment.class.getName();
		
		// A new fragment is added only when none with this tag exists, so after recreation the
		// restored one is reused rather than a second copy being stacked.
		if(getFragmentManager().findFragmentByTag(tag)==null){
			MensesReportFragment reportFragment = new MensesReportFragment();
			reportFragment.setMensesInfo(lastDate, beginDate, interval);
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, reportFragment, tag).commit();
		}
		
	}
	
	@Override
	protected void setListener() {
		
	}
}
