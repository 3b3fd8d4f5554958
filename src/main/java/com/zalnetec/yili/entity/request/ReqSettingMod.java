/*
 * Form keys for changing the four settings, matching the fields that ResSettingDetail reads back.
 */
package com.zalnetec.yili.entity.request;

public class ReqSettingMod extends ReqBase {

	public static final String TWOHOUR="twohour";
	public static final String COMED="comed";
	public static final String TARGET ="target";
	public static final String HIM="him";
	
}
