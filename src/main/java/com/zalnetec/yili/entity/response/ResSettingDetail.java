/*
 * Gson-filled holder for four integer settings whose names match the ReqSettingMod keys; any field
 * missing from the JSON stays 0.
 */
package com.zalnetec.yili.entity.response;

public class ResSettingDetail {
	
	private int twohour;
	private int comed;
	private int target;
	private int him;
	public int getTwohour() {
		return twohour;
	}
	public void setTwohour(int twohour) {
		this.twohour = twohour;
	}
	public int getComed() {
		return comed;
	}
	public void setComed(int comed) {
		this.comed = comed;
	}
	public int getTarget() {
		return target;
	}
	public void setTarget(int target) {
		this.target = target;
	}
	public int getHim() {
		return him;
	}
	public void setHim(int him) {
		this.him = him;
	}
	

	
}
