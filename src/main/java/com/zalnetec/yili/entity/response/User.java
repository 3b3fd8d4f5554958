/*
 * Profile of the logged-in user, filled either by Gson from a server response or by hand through
 * the nested Builder. Every string field declared here starts as an empty string when made by the
 * no-arg constructor or by Gson. The Builder copies its own fields as they are, so any field it
 * never set ends up null. The account field is inherited from ResBase, and in this class only the
 * Builder path sets it.
 */
package com.zalnetec.yili.entity.response;

import com.google.gson.annotations.SerializedName;
import com.zalnetec.yili.entity.request.ReqUpdatedetail;

import java.io.Serializable;

@SuppressWarnings("serial")
public class User extends ResBase implements Serializable{

	private String nick="";//昵称
	private String sex="";
	private String birthday="";
	
	/**
	 * Gson reads and writes this field under the key ReqUpdatedetail.CONSTELLATION rather than its
	 * own name, so the response key and the update parameter key come from one constant.
	 */
	@SerializedName(ReqUpdatedetail.CONSTELLATION)
	private String constellation="";
	private String target="";; //目标距离
	private String gap="";// 还差多少：km
	private String lastdate=""; //上次洗护时间
	private String beginDate="";//生理第一次变化日
	private String partnerNick="";//配对对象的昵称
	private String partnerAccount="";//配对对象
	private String partnerid="";//配对对象的用户id
	
	
	
	/**
	 * Gson uses this constructor, so keys absent from the JSON leave the empty-string defaults
	 * rather than null.
	 */
	public User(){};
	
	/**
	 * Each setter returns the builder for chaining, and build can be called more than once, each
	 * call making a new User from the current values.
	 */
	public static class Builder {
	    private String nick;//昵称
	    private String sex;
	    private String birthday;
	    private String constellation;
	    private String target; //目标距离
	    private String gap;// 还差多少：km
	    private String lastdate; //上次洗护时间
	    private String beginDate;//生理第一次变化日
	    private String partnerNick;//配对对象的昵称
	    private String partnerAccount;//配对对象
	    private String partnerid;//配对对象的用户id
	    /**
	     * Required at construction and final, so it is the one value the builder cannot change
	     * later.
	     */
	    private final String account;


	    public Builder(String account) {
	        this.account = account;
	    }
	    
	    public Builder nick(String nick) {
	        this.nick = nick;
	        return this;
	    }
	    
	    public Builder sex(String sex) {
	        this.sex = sex;
	        return this;
	    }
	    
	    public Builder birthday(String birthday) {
	        this.birthday = birthday;
	        return this;
	    }
	    
	    public Builder constellation(String constellation) {
	        this.constellation = constellation;
	        return this;
	    }
	    
	    public Builder target(String target) {
	        this.target = target;
	        return this;
	    }
	    
	    public Builder gap(String gap) {
	        this.gap = gap;
	        return this;
	    }
	    
	    public Builder lastdate(String lastdate) {
	        this.lastdate = lastdate;
	        return this;
	    }
	    
	    public Builder beginDate(String beginDate) {
	        this.beginDate = beginDate;
	        return this;
	    }
	    
	    public Builder partnerNick(String partnerNick) {
	        this.partnerNick = partnerNick;
	        return this;
	    }
	    
	    public Builder partnerAccount(String partnerAccount) {
	        this.partnerAccount = partnerAccount;
	        return this;
	    }
	    
	    public Builder partnerid(String partnerid) {
	        this.partnerid = partnerid;
	        return this;
	    }
	    
	    
	    public User build() {
	        return new User(this);
	    }
	}
	
	/**
	 * Field initializers run first, then every builder value is copied over them, so a value never
	 * set on the builder replaces the empty-string default with null.
	 */
	private User(Builder builder) {
		account = builder.account;
		nick = builder.nick;
		sex = builder.sex;
		birthday = builder.birthday;
		constellation = builder.constellation;
		target = builder.target;
		gap = builder.gap;
		lastdate = builder.lastdate;
		beginDate = builder.beginDate;
		partnerNick = builder.partnerNick;
		partnerAccount = builder.partnerAccount;
		partnerid = builder.partnerid;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	
	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setGap(String gap) {
		this.gap = gap;
	}
	
	public void setLastdate(String lastdate) {
		this.lastdate = lastdate;
	}
	
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	
	public String getNick() {
		return nick;
	}
	public String getSex() {
		return sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getConstellation() {
		return constellation;
	}
	public String getTarget() {
		return target;
	}
	public String getGap() {
		return gap;
	}
	public String getLastdate() {
		return lastdate;
	}
	/**
	 * Returns beginDate, the same value as getBeginDate.
	 */
	public String getBeingDate() {
		return beginDate;
	}
	public String getPartnerNick() {
		return partnerNick;
	}
	public void setPartnerNick(String partnerNick) {
		this.partnerNick = partnerNick;
	}
	public String getPartnerAccount() {
		return partnerAccount;
	}
	public void setPartnerAccount(String partnerAccount) {
		this.partnerAccount = partnerAccount;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}
	public String getBeginDate() {
		return beginDate;
	}
}
