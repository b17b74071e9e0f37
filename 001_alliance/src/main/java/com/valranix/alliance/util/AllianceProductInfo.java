/*
 * Serializable holder of fixed product and vendor strings read through plain getters; nothing in
 * this class changes them after construction.
 */
package com.valranix.alliance.util;

import java.io.Serializable;

public class AllianceProductInfo implements Serializable {

	/**
	 * Fixed at 0, so the stream identifier stays the same when the class is edited.
	 */
	private static final long serialVersionUID = 0L;
	
	/**
	 * Fields are protected and not final, so a subclass can assign its own values, which the
	 * getters then return.
	 */
	protected String productID = "alliance";
	
	protected String companyName = "Example Software Corp.";
	
	protected String shortCompanyName = "Example Software";
	
		
	protected String productName = "Example Alliance Collaboration Suite";

	protected String shortProductName = "Example Alliance";
	
	/**
	 * Version and build text form one free-form string; nothing here parses it.
	 */
	protected String productVersion = "3.2.0.0 (Build 2008.03.06.1)";
	
	protected String companyURLString = "http://www.vendor.example";
	
	protected String productURLString = "http://www.vendor.example/products";
	
	
	protected String supportURLString = "http://www.vendor.example/support";

	protected String contributeURLString = "http://www.vendor.example/support/contribute";
	
	/**
	 * Taken from AllianceUtility each time an instance is built, unlike the literal fields around
	 * it.
	 */
	protected String copyrightString = AllianceUtility.getCopyrightNotice();
	
	public String getCompanyName() {
		return companyName;
	}
	
	public String getShortCompanyName() {
		return shortCompanyName;
	}	
	
	public String getCompanyURLString() {
		return companyURLString;
	}
	
	public String getProductName() {
		return productName;
	} 
	
	public String getShortProductName() {
		return shortProductName;
	} 
		
	public String getSupportURLString() {
		return supportURLString;
	}
	
	public String getProductURLString() {
		return productURLString;
	}
		
	
	public String getContributeURLString() {
		return contributeURLString;
	}
	
	
	public String getProductVersion() {
		return productVersion;
	}
	
	public String getProductID() {
		return productID;
	}
		
	
	public String getCopyrightString() {
		return copyrightString;
	}
}
