package com.brareno.auth.request.api.model;

import com.brareno.network.api.model.YN;

import java.io.Serializable;

/**
 * Person certification state of a login. regYn Y means certification is still needed; remainDay
 * is the number of days it may be put off.
 */
public class PersonCert implements Serializable {

	private YN regYn;
	private YN regNextYn;
	private YN forceYn;
	private YN ciYn;
	private YN rewardYn;
	private int remainDay;

	public YN getRegYn() {
		return regYn;
	}

	public void setRegYn(YN regYn) {
		this.regYn = regYn;
	}

	public YN getRegNextYn() {
		return regNextYn;
	}

	public YN getForceYn() {
		return forceYn;
	}

	public void setCiYn(YN ciYn) {
		this.ciYn = ciYn;
	}

	public YN getRewardYn() {
		return rewardYn;
	}

	public int getRemainDay() {
		return remainDay;
	}
}
