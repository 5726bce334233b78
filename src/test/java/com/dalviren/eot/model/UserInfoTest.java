/*
 * Round-trips a UserInfo parsed from server-style JSON through a Parcel and compares both as Gson
 * JSON, so every field Gson writes must survive writeToParcel and CREATOR.
 */
package com.dalviren.eot.model;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void aParceledContactKeepsItsFields() {
        UserInfo contact = new Gson().fromJson("{\"UserName\":\"bob@example.com\",\"FirstName\":\"Bob\","
                + "\"JobTitleId\":\"JT-21\",\"JobTitleName\":\"Software Engineer\",\"Sex\":0,"
                + "\"BirthDate\":\"1993-11-21T00:00:00\",\"TIN\":\"12.345\"}", UserInfo.class);
        Parcel parcel = Parcel.obtain();
        contact.writeToParcel(parcel, 0);
        // Rewinds before reading. Without it, createFromParcel would start reading after the
        // written data.
        parcel.setDataPosition(0);

        UserInfo copy = UserInfo.CREATOR.createFromParcel(parcel);
        assertEquals(new Gson().toJson(contact), new Gson().toJson(copy));
        assertEquals("Software Engineer", copy.getJobTitleName());
    }
}
