/*
 * Holds one user's name, address, picture link, active flag, time text and coordinates, set by the
 * constructor. The fields are public and also have getters and setters, so both routes read and
 * change the same values.
 */
package com.dalviren.eot.model;

public class UserPosition {
	/**
	 * Because these fields are public, code outside the class can change them without going
	 * through the setters below.
	 */
	public String UserName,FullName, Address,ProfilePictureUrl, DateTimeStr;
	public boolean IsActive;
	public double Latitude, Longitude;

	/**
	 * The parameter order differs from the field list: isActive comes before dateTimeStr, and
	 * latitude precedes longitude at the end.
	 */
	public UserPosition(String userName, String fullName, String address, String profilePictureUrl, boolean isActive,
	                    String dateTimeStr, double latitude, double longitude) {
		UserName = userName;
		FullName = fullName;
		Address = address;
		ProfilePictureUrl = profilePictureUrl;
		IsActive = isActive;
		DateTimeStr = dateTimeStr;
		Latitude = latitude;
		Longitude = longitude;
	}

	public String getAddress() {
		return Address;
	}

	public String getDateTimeStr() {
		return DateTimeStr;
	}

	public String getFullName() {
		return FullName;
	}

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public String getProfilePictureUrl() {
		return ProfilePictureUrl;
	}

	public String getUserName() {
		return UserName;
	}

	public boolean isActive() {
		return IsActive;
	}

	public void setActive(boolean active) {
		IsActive = active;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setDateTimeStr(String dateTimeStr) {
		DateTimeStr = dateTimeStr;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		ProfilePictureUrl = profilePictureUrl;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
