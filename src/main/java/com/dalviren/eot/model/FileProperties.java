/*
 * Carries a file's id, company-procedure flag and permission value under the same JSON keys
 * Document uses; the fields are set only in the constructor and have no setters, so an instance
 * never changes afterwards.
 */
package com.dalviren.eot.model;

import com.google.gson.annotations.SerializedName;

public class FileProperties {

	@SerializedName("Id")
	private String Id;
	@SerializedName("IsCompanyProcedure")
	private boolean IsCompanyProcedure;
	@SerializedName("FilePermission")
	private int FilePermission;

	public FileProperties(String id, boolean isCompanyProcedure, int filePermission) {
		Id = id;
		IsCompanyProcedure = isCompanyProcedure;
		FilePermission = filePermission;
	}

	public int getFilePermission() {
		return FilePermission;
	}

	public String getId() {
		return Id;
	}

	public boolean isCompanyProcedure() {
		return IsCompanyProcedure;
	}
}
