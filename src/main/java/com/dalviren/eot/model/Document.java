/*
 * Holds one file record read by Gson from the JSON keys in its @SerializedName annotations, and
 * moves it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order, and CREATOR is what Android uses to
 * rebuild an instance. The two-string constructor and shorteningName both rebuild FileName from
 * the bare name and the extension, which keeps the three name fields consistent.
 */
package com.dalviren.eot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Document implements Parcelable{

	@SerializedName("Id")
	private String Id;
	@SerializedName("OwnerID")
	private String OwnerID;
	@SerializedName("FileName")
	private String FileName;
	@SerializedName("FileNameWithoutExtension")
	private String FileNameWithoutExtension;
	@SerializedName("FileExtension")
	private String FileExtension;
	@SerializedName("FileUrl")
	private String FileUrl;
	@SerializedName("SAS")
	private String SAS;
	@SerializedName("FilePermission")
	private int FilePermission;
	@SerializedName("FileSize")
	private int FileSize;
	@SerializedName("IsCompanyProcedure")
	private boolean IsCompanyProcedure;

	protected Document(Parcel in) {
		Id = in.readString();
		OwnerID = in.readString();
		FileName = in.readString();
		FileNameWithoutExtension = in.readString();
		FileExtension = in.readString();
		FileUrl = in.readString();
		SAS = in.readString();
		FilePermission = in.readInt();
		FileSize = in.readInt();
		IsCompanyProcedure = in.readByte() != 0;
	}

	/**
	 * FileName is plain concatenation with no separator, so the extension must carry its own dot:
	 * "report" and ".pdf" give "report.pdf".
	 */
	public Document(String fileNameWithoutExtension, String fileExtension){
		FileNameWithoutExtension = fileNameWithoutExtension;
		FileExtension = fileExtension;
		FileName = fileNameWithoutExtension+fileExtension;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFileExtension() {
		return FileExtension;
	}

	public String getFileName() {
		return FileName;
	}

	public String getFileNameWithoutExtension() {
		return FileNameWithoutExtension;
	}

	public int getFilePermission() {
		return FilePermission;
	}

	public int getFileSize() {
		return FileSize;
	}

	public String getFileUrl() {
		return FileUrl;
	}

	public String getId() {
		return Id;
	}

	public String getOwnerID() {
		return OwnerID;
	}

	public String getSAS() {
		return SAS;
	}

	public boolean isCompanyProcedure() {
		return IsCompanyProcedure;
	}

	/**
	 * Drops one leading slash only, so "/c" becomes "c" while "//c" becomes "/c". FileName is then
	 * rebuilt from the new name and the unchanged FileExtension, so "c" with ".pdf" gives "c.pdf".
	 */
	public void shorteningName(String name){
		if(name.startsWith("/")) {
			name = name.substring(1);
		}
		FileNameWithoutExtension = name;
		FileName = name+FileExtension;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(OwnerID);
		dest.writeString(FileName);
		dest.writeString(FileNameWithoutExtension);
		dest.writeString(FileExtension);
		dest.writeString(FileUrl);
		dest.writeString(SAS);
		dest.writeInt(FilePermission);
		dest.writeInt(FileSize);
		// The boolean goes out as one byte, 1 or 0, and the Parcel constructor reads any non-zero
		// byte back as true.
		dest.writeByte((byte) (IsCompanyProcedure ? 1 : 0));
	}

	public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
		@Override
		public Document createFromParcel(Parcel in) {
			return new Document(in);
		}

		@Override
		public Document[] newArray(int size) {
			return new Document[size];
		}
	};
}
