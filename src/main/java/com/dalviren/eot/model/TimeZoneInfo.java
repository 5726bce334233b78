/*
 * Holds the status and timeZoneId read from a JSON response; the private constructor leaves
 * creation to Gson, and there are no setters.
 */
package com.dalviren.eot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeZoneInfo implements Serializable{

	@SerializedName("status")
	private String status;
	@SerializedName("timeZoneId")
	private String timeZoneId;

	private TimeZoneInfo(){}

	public String getStatus() {
		return status;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}
}
