/*
 * Serializable carrier of one login answer, read by its getters. Only the adult-auth and contact
 * phone-confirm flags have setters, so they can be changed after the answer arrives. Every other
 * field keeps the value it was built with. apps, member and personCert may be null when the answer
 * lacks them.
 */
package com.brareno.auth.request.api.model;

import com.brareno.app.request.api.model.App;
import com.brareno.member.api.model.Member;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of every login call. apps is filled by a signup that merged existing apps.
 */
public class LoginResult implements Serializable {

	private String accessToken;
	private Member member;
	private PersonCert personCert;
	private boolean requireAdultAuth;
	private boolean contactRequirePhoneAuthConfirm;
	private List<App> apps;

	public String getAccessToken() {
		return accessToken;
	}

	public Member getMember() {
		return member;
	}

	public PersonCert getPersonCert() {
		return personCert;
	}

	public boolean isRequireAdultAuth() {
		return requireAdultAuth;
	}

	public void setRequireAdultAuth(boolean requireAdultAuth) {
		this.requireAdultAuth = requireAdultAuth;
	}

	public boolean isContactRequirePhoneAuthConfirm() {
		return contactRequirePhoneAuthConfirm;
	}

	public void setContactRequirePhoneAuthConfirm(boolean contactRequirePhoneAuthConfirm) {
		this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
	}

	public List<App> getApps() {
		return apps;
	}
}
