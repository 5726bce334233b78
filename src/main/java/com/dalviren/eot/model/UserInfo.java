/*
 * Holds a user's profile read by Gson, passes it between Android components as a Parcelable, and
 * keeps one process-wide profile behind getInstance and setInstance. The birth date arrives as
 * text and is turned into a Date on first request, cached in BirthDate2; setBirthDate writes both
 * forms. Several int codes are rendered as text by getters. The Parcel constructor and
 * writeToParcel list the same fields in the same order, and BirthDate2 is left out because it can
 * be rebuilt from BirthDate.
 */
package com.dalviren.eot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfo implements Parcelable, Serializable{

	@SerializedName("AccountStatus")
	private int AccountStatus;
	@SerializedName("BankAccountName")
	private String BankAccountName;
	@SerializedName("BankAccountNumber")
	private String BankAccountNumber;
	@SerializedName("BirthDate")
	private String BirthDate;
	/**
	 * Parsed form of BirthDate, filled by getBirthDate on first call or by setBirthDate. It is not
	 * written to the parcel, so a rebuilt copy starts with null here and parses again.
	 */
	private Date BirthDate2;
	@SerializedName("BirthPlace")
	private String BirthPlace;
	@SerializedName("CompanyId")
	private String CompanyId;
	@SerializedName("CurrentAddress")
	private String CurrentAddress;
	@SerializedName("EmployeeID")
	private String EmployeeID;
	@SerializedName("EmployeeStatus")
	private int EmployeeStatus;
	@SerializedName("FathersName")
	private String FathersName;
	@SerializedName("FirstName")
	private String FirstName;
	@SerializedName("HomeAddress")
	private String HomeAddress;
	@SerializedName("JobTitleId")
	private String JobTitleId;
	@SerializedName("JobTitleName")
	private String JobTitleName;
	@SerializedName("LastName")
	private String LastName;
	@SerializedName("MaritalStatus")
	private int MaritalStatus;
	@SerializedName("MothersName")
	private String MothersName;
	@SerializedName("Nickname")
	private String Nickname;
	@SerializedName("NID")
	private String NID;
	@SerializedName("ParentsPhoneNumber")
	private String ParentsPhoneNumber;
	@SerializedName("PhoneNumber")
	private String PhoneNumber;
	@SerializedName("ProfilePictureUrl")
	private String ProfilePictureUrl;
	@SerializedName("Sex")
	private int Sex;
	@SerializedName("SupervisorID")
	private String SupervisorID;
	@SerializedName("SupervisorName")
	private String SupervisorName;
	@SerializedName("UserName")
	private String UserName;
	@SerializedName("TIN")
	private String TIN;

	/**
	 * Reads in exactly the order writeToParcel writes. A field added to one must go at the same
	 * position in the other, or every later value lands in the wrong field.
	 */
	protected UserInfo(Parcel in) {
		AccountStatus = in.readInt();
		BankAccountName = in.readString();
		BankAccountNumber = in.readString();
		BirthDate = in.readString();
		BirthPlace = in.readString();
		CompanyId = in.readString();
		CurrentAddress = in.readString();
		EmployeeID = in.readString();
		EmployeeStatus = in.readInt();
		FathersName = in.readString();
		FirstName = in.readString();
		HomeAddress = in.readString();
		JobTitleId = in.readString();
		JobTitleName = in.readString();
		LastName = in.readString();
		MaritalStatus = in.readInt();
		MothersName = in.readString();
		Nickname = in.readString();
		NID = in.readString();
		ParentsPhoneNumber = in.readString();
		PhoneNumber = in.readString();
		ProfilePictureUrl = in.readString();
		Sex = in.readInt();
		SupervisorID = in.readString();
		SupervisorName = in.readString();
		UserName = in.readString();
		TIN = in.readString();
	}

	/**
	 * Gives the empty profile that getInstance hands out before setInstance is called: every
	 * string is null and every int is 0.
	 */
	private UserInfo(){

	}

	/**
	 * Sets only the two names; if both are null, getFullname falls back to UserName, which this
	 * constructor leaves null.
	 */
	public UserInfo(String firstName, String lastName) {
		FirstName = firstName;
		LastName = lastName;
	}

	/**
	 * Shared profile for the whole process; setInstance replaces it, and setting null makes the
	 * next getInstance create a fresh empty one.
	 */
	private static UserInfo profileInstance = null;

	/**
	 * Parses in the default time zone and needs only a matching prefix, so in
	 * "1990-05-07T00:00:00.123" the trailing ".123" is ignored. A null or unmatched BirthDate
	 * throws inside the try and the stack trace is printed. The cache then stays null, so
	 * getBirthDate returns null and tries again on the next call.
	 */
	private Date convertToDateFormat(){
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			BirthDate2 = formatter.parse(BirthDate);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return BirthDate2;
	}

	public static synchronized UserInfo getInstance() {
		if (profileInstance == null) {
			profileInstance = new UserInfo();
		}
		return profileInstance;
	}
	public static void setInstance(UserInfo profileInstance) {
		UserInfo.profileInstance = profileInstance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getBankAccountName() {
		return BankAccountName;
	}

	public String getBankAccountNumber() {
		return BankAccountNumber;
	}

	public Date getBirthDate() {
		return BirthDate2==null? convertToDateFormat() : BirthDate2;
	}

	public String getBirthPlace() {
		return BirthPlace;
	}

	public String getCurrentAddress() {
		return CurrentAddress;
	}

	/**
	 * Codes 0 to 5 map to the names in order, so 3 gives "Contract"; any other value, negative or
	 * above 5, gives "Expired".
	 */
	public String getEmployeeStatus(){
		return EmployeeStatus==0? "Unspecified" :
				EmployeeStatus==1? "FullTime" :
						EmployeeStatus==2? "PartTime" :
								EmployeeStatus==3? "Contract" :
										EmployeeStatus==4? "Intern" :
												EmployeeStatus==5? "Retired" : "Expired";
	}

	public String getFathersName() {
		return FathersName;
	}

	public String getFirstName() {
		return FirstName;
	}

	/**
	 * Falls back to UserName only when both name parts are null; otherwise the two parts are
	 * joined with one space.
	 */
	public String getFullname(){
		return FirstName==null && LastName==null? UserName : FirstName+" "+LastName;
	}

	public String getHomeAddress() {
		return HomeAddress;
	}

	public String getJobTitleName() {
		return JobTitleName;
	}

	public String getLastName() {
		return LastName;
	}

	public String getMothersName() {
		return MothersName;
	}

	public String getNID() {
		return NID;
	}

	public String getNickname() {
		return Nickname;
	}

	public String getParentsPhoneNumber() {
		return ParentsPhoneNumber;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public String getProfilePictureUrl() {
		return ProfilePictureUrl;
	}

	public int getSex() {
		return Sex;
	}

	/**
	 * Calendar.MONTH is zero-based, matching the getMonths array, so May is index 4;
	 * "1990-05-07T00:00:00" prints as "7 May 1990", month names in the default locale. A missing
	 * or unreadable BirthDate prints as "".
	 */
	public String getStringBirthDate() {
		Date birthDate = getBirthDate();
		if (birthDate == null) {
			return "";
		}
		// Calendar.getInstance uses the default time zone, the same one the parser used, so the
		// day and month match the stored text.
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthDate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return day+" "+new DateFormatSymbols().getMonths()[month]+" "+year;
	}

	/**
	 * Code 0 gives "L" and every other value gives "P".
	 */
	public String getStringSex(){
		return Sex==0? "L" : "P";
	}

	public String getSupervisorName() {
		return SupervisorName;
	}

	public String getTIN() {
		return TIN;
	}

	public String getUserName() {
		return UserName;
	}

	public void setBankAccountName(String bankAccountName) {
		BankAccountName = bankAccountName;
	}

	public void setBankAccountNumber(String bankAccountNumber) {
		BankAccountNumber = bankAccountNumber;
	}

	/**
	 * Keeps the Date and its text form in step, because only the text is parcelled. format
	 * receives the millisecond long, which DateFormat accepts as a Number and treats as a time.
	 */
	public void setBirthDate(Date birthDate) {
		BirthDate2 = birthDate;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		BirthDate = formatter.format(birthDate.getTime());
	}

	public void setBirthPlace(String birthPlace) {
		BirthPlace = birthPlace;
	}

	public void setCurrentAddress(String currentAddress) {
		CurrentAddress = currentAddress;
	}

	public void setFathersName(String fathersName) {
		FathersName = fathersName;
	}

	public void setHomeAddress(String homeAddress) {
		HomeAddress = homeAddress;
	}

	public void setMothersName(String mothersName) {
		MothersName = mothersName;
	}

	public void setNID(String NID) {
		this.NID = NID;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public void setParentsPhoneNumber(String parentsPhoneNumber) {
		ParentsPhoneNumber = parentsPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public void setTIN(String TIN) {
		this.TIN = TIN;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(AccountStatus);
		dest.writeString(BankAccountName);
		dest.writeString(BankAccountNumber);
		dest.writeString(BirthDate);
		dest.writeString(BirthPlace);
		dest.writeString(CompanyId);
		dest.writeString(CurrentAddress);
		dest.writeString(EmployeeID);
		dest.writeInt(EmployeeStatus);
		dest.writeString(FathersName);
		dest.writeString(FirstName);
		dest.writeString(HomeAddress);
		dest.writeString(JobTitleId);
		dest.writeString(JobTitleName);
		dest.writeString(LastName);
		dest.writeInt(MaritalStatus);
		dest.writeString(MothersName);
		dest.writeString(Nickname);
		dest.writeString(NID);
		dest.writeString(ParentsPhoneNumber);
		dest.writeString(PhoneNumber);
		dest.writeString(ProfilePictureUrl);
		dest.writeInt(Sex);
		dest.writeString(SupervisorID);
		dest.writeString(SupervisorName);
		dest.writeString(UserName);
		dest.writeString(TIN);
	}

	/**
	 * Android reads this static CREATOR field to rebuild instances from a parcel.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
