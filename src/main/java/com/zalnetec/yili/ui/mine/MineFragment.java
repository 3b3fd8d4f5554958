/*
 * Shows the signed-in user's profile page and the actions hanging off it. Every onResume posts a
 * user-detail request; on failure it falls back to the local user row for the stored account, and
 * a null result in either case sends the app to login. A loaded user fills the name, photo and
 * partner row. The partner row either confirms and posts an unbind or opens BindActivity. The
 * settings row opens MineInfoSetActivity for a result whose returned user replaces the field. One
 * progress dialog, tagged "user", is shared by the load and the unbind.
 */
package com.zalnetec.yili.ui.mine;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.application.App;
import com.zalnetec.yili.common.CommonData;
import com.zalnetec.yili.db.UserTable;
import com.zalnetec.yili.entity.request.ReqPartnerDel;
import com.zalnetec.yili.entity.response.ResPartner;
import com.zalnetec.yili.entity.response.User;
import com.zalnetec.yili.http.NormalCallBack;
import com.zalnetec.yili.http.UrlHelp;
import com.zalnetec.yili.http.VHttp;
import com.zalnetec.yili.ui.BaseFragment;
import com.zalnetec.yili.ui.register.LoginActivity;
import com.zalnetec.yili.util.CommonUtil;
import com.zalnetec.yili.widget.Message2IconView;
import com.zalnetec.yili.widget.MessageView;
import com.zalnetec.yili.widget.TitleView;
import com.zalnetec.yili.widget.dialog.MensesDateSetupDialog;
import com.zalnetec.yili.widget.dialog.PorgressDialog;

import java.util.Map;

public class MineFragment extends BaseFragment {

	private TitleView titleView;
	private TextView userName;
	private TextView tvVersion;
	private ImageView userPhoto;
	private MessageView mvNotification;
	private MessageView mvSetup;
	private Message2IconView mvCorrelation;
	private Button btExit;
	/**
	 * Last profile from the server, the database fallback or MineInfoSetActivity; the click
	 * handlers read its sex and partner id.
	 */
	private User user;
	private PorgressDialog dialog;
	/**
	 * Chooses what a click on the partner row does: true opens the unbind confirmation, false
	 * opens BindActivity. Only reqGetPartner sets it true, and only a successful unbind sets it
	 * false.
	 */
	private boolean isCorrelate = false;
	private ResPartner partner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.mine_fragment, container,
				false);
		return mContentView;
	}

	@Override
	protected void getExtraParams() {

	}

	@Override
	protected void initComponents(View view) {
		userName = (TextView) view.findViewById(R.id.tv_userName);
		userPhoto = (ImageView) view.findViewById(R.id.iv_userPhoto);
		mvCorrelation = (Message2IconView) view.findViewById(R.id.messageView_correlation);
		mvNotification = (MessageView) view.findViewById(R.id.messageView_notification);
		mvSetup = (MessageView) view.findViewById(R.id.messageView_setup);
		
		btExit = (Button) view.findViewById(R.id.bt_exit);
		tvVersion = (TextView) view.findViewById(R.id.tvVersion);
		tvVersion.setText("版本号:"+CommonUtil.getSelfVersionName(App.getApp()));
		initTitle(view);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the page reloads after returning from BindActivity or
		// MineInfoSetActivity. onActivityResult runs before onResume, so this server copy then
		// replaces the user handed back.
		reqUser();
	}

	private void initTitle(View view) {

		titleView = (TitleView) view.findViewById(R.id.title_view);
		titleView.setContent(getActivity().getString(R.string.mine));

	}

	private void reqUser() {
		showReqDialog();
		Map<String, String> maps = VHttp.getReqBase(getActivity());
		VHttp.post(UrlHelp.USER_DETAIL_URL, maps,
				new NormalCallBack<User>(getActivity()) {

					@Override
					public void onSuccess(final User data) {
						setUserData(data);
					}

					// Shared by both callbacks, so server data and the database fallback take the
					// same path. A null user goes straight to login, and the progress dialog is
					// left to that flow.
					private void setUserData(final User data) {
						MineFragment.this.user = data;
						if(user == null){
							CommonData.lose2Login(getActivity());
						}else{
							// Called before the photo and name are set; it also closes the
							// progress dialog opened by reqUser.
							reqGetPartner();

							// Only an exact "男" switches to the boy icon; any other value,
							// including null, keeps the layout's default image.
							if ("男".equals(user.getSex())) {
								userPhoto.setImageResource(R.drawable.boy_icon);
							}
							userName.setText(data.getNick());

						}
					}

					@Override
					public void onFailure(String reason, Throwable throwable) {
						// Offline fallback: reads the row stored for the saved account, which
						// MineInfoSetActivity refreshes after each accepted edit.
						String account = CommonData.getAccount(getActivity());
						User dbUser = UserTable.getUserByAccount(
								getActivity().getContentResolver(), account);
						setUserData(dbUser);
					}
				});

	}

	
	/**
	 * Makes no request. It closes the progress dialog and fills the partner row from the partner
	 * fields already on user. An empty or null partner id leaves the row and isCorrelate
	 * unchanged.
	 */
	private void reqGetPartner() {
		dismissReqDialog();
		String nick =user.getPartnerNick();
		String partnerId = user.getPartnerid();
		if(!TextUtils.isEmpty(partnerId)){
			isCorrelate = true;
			mvCorrelation.getMessageInstance().setText(nick);
			mvCorrelation.setIcon2Visiable();
		}

		
	}

	@Override
	protected void setListener() {
		super.setListener();
		mvCorrelation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isCorrelate){
					showTipsDialog();
				}else{
					
					Intent i = new Intent(getActivity(),BindActivity.class);
					// BindActivity receives sex 0 for "男" and 1 for every other value, null
					// included.
					if ("男".equals(user.getSex())) {
						i.putExtra("sex",0);
					} else {
						i.putExtra("sex",1);
					}
					startActivity(i);
				}
			}
		});
		mvNotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),NoticeActivity.class);
				startActivity(intent);
			}
		});
		mvSetup.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MineInfoSetActivity.class);
				// Request code 0; onActivityResult ignores both the request and result codes and
				// only looks for the "user" extra.
				intent.putExtra("user", user);
				startActivityForResult(intent, 0);
			}
		});
		
		btExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The token is cleared before login opens, and finishing the host activity keeps
				// Back from returning to this page.
				CommonData.clearToken(getActivity());
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Confirmation dialog for unbinding. OK posts the partner delete with user's partner id;
	 * success resets the row and isCorrelate so the next click binds.
	 */
	protected void showTipsDialog() {
		MensesDateSetupDialog tipsDialog = new  MensesDateSetupDialog();
		Bundle bundle = new Bundle();
		bundle.putString(MensesDateSetupDialog.TITLE, getString(R.string.notice_txt));
		bundle.putString(MensesDateSetupDialog.CONTENT, getString(R.string.cancel_Correlate_txt));
		tipsDialog.setArguments(bundle);
		tipsDialog.show(getFragmentManager(), "tips");
		tipsDialog.setOnOkListener(new MensesDateSetupDialog.OnOkListener() {
			
			@Override
			public void ok() {
				Map<String, String> maps = VHttp.getReqBase(getActivity());
				maps.put(ReqPartnerDel.USER_ID, user.getPartnerid());
				showReqDialog();
				VHttp.post(UrlHelp.USER_PARTNER_DEL_URL, maps,
						new NormalCallBack<Object>(getActivity()) {

							@Override
							public void onSuccess(final Object d) {
								dismissReqDialog();
								isCorrelate = false;
								mvCorrelation.setIcon2Gone();
								// user keeps its old partner id until the next reqUser refresh;
								// only the row text and flag change here.
								mvCorrelation.getMessageInstance().setText("请设置关联账号");
								Toast.makeText(getActivity(), "解绑成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(String reason, Throwable throwable) {
								dismissReqDialog();
								Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
							}
						});
				
			}
		});
	}
	
	/**
	 * 显示进度条
	 */
	private void showReqDialog() {
		FragmentManager fg = getFragmentManager();
		Fragment f = fg.findFragmentByTag("user");
		FragmentTransaction ft = fg.beginTransaction();
		if (f != null) {
			// Any earlier dialog under the same tag is removed in the same transaction that shows
			// the new one, so repeated loads replace it rather than stack.
			ft.remove(f);
		}
		dialog = new PorgressDialog();
		dialog.setCancelable(false);
		dialog.setMessage("正在加载");
		dialog.show(ft, "user");

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The user is replaced only when the extra exists and is non-null; otherwise the current
		// one is kept.
		if(data != null){
			User user = (User) data.getSerializableExtra("user");
			if(user != null){
				this.user = user;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 隐藏进度条
	 */
	private void dismissReqDialog() {
		if (dialog != null && dialog.getShowsDialog()) {
			// dismissAllowingStateLoss lets a callback that arrives after the state is saved close
			// the dialog without throwing.
			dialog.dismissAllowingStateLoss();
		}
	}
}
