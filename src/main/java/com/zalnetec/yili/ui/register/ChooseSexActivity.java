/*
 * Lets the user pick a sex by tapping one of two images, shows the matching icon in ivSex, and
 * keeps the choice in sexType. The confirm button starts RegisterActivity with sexType as the
 * SEX_TYPE extra and passes nothing else. Both title buttons close the page.
 */
package com.zalnetec.yili.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.ui.BaseActivity;
import com.zalnetec.yili.widget.TitleView;

/***
 * 选择性别的页面
 */
public class ChooseSexActivity extends BaseActivity {

	private TitleView titleView;
	private ImageView ivSex;
	private ImageView ivBoy;
	private ImageView ivGirl;
	private Button ivSexSelected;
	
	//0 for female, 1 for male. Default set to female.
	private int sexType = 0x00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_sex_activity);
	}

	@Override
	protected void getExtraParams() {
	}

	@Override
	protected void initComponents() {
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		ivBoy = (ImageView) findViewById(R.id.iv_boy);
		ivGirl = (ImageView) findViewById(R.id.iv_girl);
		ivSexSelected = (Button) findViewById(R.id.iv_sex_selected);
		
		initTitle();
	}

	private void initTitle() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setLeftImg(R.drawable.return_icon);
		titleView.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightTxt("已有账号登录");
		titleView.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right title text offers login, but the button only finishes, returning to
				// whichever activity started this one.
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		ivBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivSex.setImageResource(R.drawable.boy_icon);
				// Only sexType decides what is sent; ivSex just shows the choice, and a later tap
				// overwrites it.
				sexType = 1;
			}
		});

		ivGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivSex.setImageResource(R.drawable.girl_icon);
				sexType = 0;
			}
		});

		ivSexSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If neither image was tapped, 0 (female) is sent. This page is not finished here,
				// so it stays on the back stack under RegisterActivity.
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				intent.putExtra(RegisterActivity.SEX_TYPE, sexType);
				startActivity(intent);
			}
		});

	}
}
