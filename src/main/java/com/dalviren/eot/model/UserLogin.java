/*
 * Holds the login token response read by Gson, including its error fields, and keeps one
 * process-wide copy behind getInstance and setInstance. Until setInstance stores a parsed
 * response, getInstance returns an empty instance whose fields are all null.
 */
package com.dalviren.eot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLogin implements Serializable{

	@SerializedName("access_token")
	private String access_token;
	@SerializedName("token_type")
	private String token_type;
	/**
	 * Gson's String adapter reads a JSON number here as its text, so a numeric expires_in still
	 * arrives.
	 */
	@SerializedName("expires_in")
	private  String expires_in;
	@SerializedName("userName")
	private String userName;
	/**
	 * The keys ".issued" and ".expires" begin with a dot, which no Java field name can, so these
	 * annotations are what map them.
	 */
	@SerializedName(".issued")
	private String issued;
	@SerializedName(".expires")
	private String expires;
	@SerializedName("error")
	private String error;
	@SerializedName("error_description")
	private String error_description;

	private UserLogin(){}

	private static UserLogin userInstance = null;

	public static synchronized UserLogin getInstance() {
		if (userInstance == null) {
			userInstance = new UserLogin();
		}
		return userInstance;
	}
	public static void setInstance(UserLogin userInstance) {
		UserLogin.userInstance = userInstance;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}

	public String getExpires() {
		return expires;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public String getIssued() {
		return issued;
	}

	public String getToken_type() {
		return token_type;
	}

	public String getUserName() {
		return userName;
	}
}
