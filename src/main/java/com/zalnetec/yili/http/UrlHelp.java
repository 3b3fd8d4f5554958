package com.zalnetec.yili.http;

public class UrlHelp {
	
	// The server address is a setting (system property yili.server); the default is the original one.
	private final static String PREFIX_URL=System.getProperty("yili.server", "http://203.0.113.1");
	private final static String PORT="";
	private final static String VERSION="v1";
	
	private final static String BASE_URL=PREFIX_URL+(PORT.isEmpty()?"":(":"+PORT))+"/"+VERSION;
	
	/*********************************************用户信息 模块******************************************************/
	private static String USER_URL=BASE_URL+"/user";
	
	//注册
	public static String USER_REGISTER_URL=USER_URL+"/register";
	//登陆
	public static String USER_LOGIN_URL=USER_URL+"/login";
	//更新用户信息
	public static String USER_UPDATEDETAIL_URL=USER_URL+"/updatedetail";
	//修改密码
	public static String USER_CHANGE_PWD_URL=USER_URL+"/changepwd";
	//获取用户信息
	public static String USER_DETAIL_URL=USER_URL+"/detail";
	
	//配对
	public static final String USER_CORRELATION_URL=USER_URL+"/partnermod";
	
	//删除配对
	public static String USER_PARTNER_DEL_URL=USER_URL+"/partnerdel";
	
	//设置jpushkey
	public static final String SETTING_JPUSHID_URL=USER_URL+"/setjpushid";
	
	//获取userid
	public static final String GET_USERID_URL=USER_URL+"/getpartner";
	
	/*********************************************新闻 模块******************************************************/
	private static String NEWS_URL=BASE_URL+"/news";
	//新闻列表
	public static String NEWS_LIST_URL=NEWS_URL+"/list";
	//新闻详情
	public static String NEWS_DETAIL_URL=NEWS_URL+"/detail";
	

	/*********************************************设置 模块******************************************************/
	private static String SETTING_URL=USER_URL+"/setting";
	//修改设置
	public static String SETTINF_MOD_URL=SETTING_URL+"/mod";
	//设置详细信息
	public static String SETTINF_DETAIL_URL=SETTING_URL+"/detail";
	
	
}
