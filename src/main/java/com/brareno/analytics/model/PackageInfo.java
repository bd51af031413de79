/*
 * Holds a package list string and its hash, both set once in the constructor.
 */
package com.brareno.analytics.model;

public class PackageInfo {
	
	private String mPackages;
	private String mHash;
	
	public PackageInfo(String packages, String hash) {
		mPackages = packages;
		mHash = hash;
	}
	
	public String getPackages(){
		return mPackages;
	}
	
	public String getHash(){
		return mHash;
	}
	
}
