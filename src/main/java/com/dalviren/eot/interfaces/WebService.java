/*
 * Declares the Retrofit HTTP endpoints used for login, the account, contacts, the document library
 * and time zone lookup. Each method returns a Call that performs its request once, synchronously
 * or asynchronously as the caller chooses. Paths are resolved against the base URL of the Retrofit
 * instance that creates the interface.
 */
package com.dalviren.eot.interfaces;

import com.dalviren.eot.model.Document;
import com.dalviren.eot.model.TimeZoneInfo;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.model.UserLogin;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface WebService {

    /**
     * Posts the body as given, without a fixed content type header.
     */
    @POST("token") Call<UserLogin> login(@Body RequestBody params);

    /**
     * The caller supplies the whole Authorization header value on each call; nothing here adds or
     * stores it.
     */
    @POST("api/Account/Logout") Call<Void> logout(@Header("Authorization") String authToken);

    @GET("api/Account/UserInfo") Call<UserInfo> getUserInfo(@Header("Authorization") String authToken);

    /**
     * The fixed JSON content type means the RequestBody passed in should hold JSON text.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @PATCH("api/Account/EditProfile") Call<Void> editProfile(@Header("Authorization") String authToken,
                                                             @Body RequestBody userInfo);

    /**
     * Sends a single multipart part; the caller builds its name, filename and media type.
     */
    @Multipart
    @POST("api/Account/UploadProfilePicture") Call<String> uploadProfilePicture(@Header("Authorization") String authToken,
                                                                                @Part MultipartBody.Part file);

    @GET("api/Employee") Call<List<UserInfo>> getContacts(@Header("Authorization") String authToken);

    @GET("api/DocumentLibrary/CompanyProcedures") Call<List<Document>> getProcedures(@Header("Authorization") String authToken);

    @GET("api/DocumentLibrary/SharedFiles") Call<List<Document>> getSharedFiles(@Header("Authorization") String authToken);

    @Multipart
    @POST("api/DocumentLibrary/UploadFile") Call<Document> uploadFile(@Header("Authorization") String authToken,
                                                                      @Part MultipartBody.Part file);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @PATCH("api/DocumentLibrary/ChangeFileProperties") Call<Void> changeFileProperties(@Header("Authorization") String authToken,
                                                                                       @Body RequestBody properties);

    /**
     * Takes no Authorization header; location, timestamp and key are sent as query parameters.
     */
    @GET("maps/api/timezone/json") Call<TimeZoneInfo> getTimeZoneInfo(@Query("location") String location,
                                                                      @Query("timestamp") String timestamp,
                                                                      @Query("key") String key);

}
