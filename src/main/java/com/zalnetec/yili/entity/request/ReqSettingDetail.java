/*
 * Declares no keys and does not extend ReqBase, so it adds no parameters.
 */
package com.zalnetec.yili.entity.request;

public class ReqSettingDetail {
	
}
