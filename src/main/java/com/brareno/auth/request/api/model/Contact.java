package com.brareno.auth.request.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The member's contact-friend record: the registered phone number and the last address book upload.
 */
public class Contact implements Serializable {

	private String phoneNumber;
	private Date refreshDt;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Date getRefreshDt() {
		return refreshDt;
	}
}
