/*
 * Gathers side tasks of HomeActivity that read app state or call back into it. The tracking
 * service and its notification follow the "eot_location_show" preference. A saved avatar file and
 * a looked-up time zone are both passed back to the activity. Network results arrive on Retrofit
 * callbacks, so the activity's formatter changes later, or not at all if the lookup fails.
 */
package com.dalviren.eot.utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dalviren.eot.R;
import com.dalviren.eot.interfaces.WebService;
import com.dalviren.eot.model.TimeZoneInfo;
import com.dalviren.eot.view.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Work that HomeActivity hands out: file icons, the avatar file, the storage-permission message,
 * the tracking notification and the time zone of the map.
 */
public class GeneralMethods {

    /**
     * Used both to create the channel and to build the notification; on Android 8 and later the
     * two must carry the same id.
     */
    private static final String TRACKING_CHANNEL = "eot_tracking";

    private final HomeActivity activity;

    public GeneralMethods(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * The drawable for a file type given with its dot, such as ".pdf".
     */
    public static int getIcon(String extension) {
        // Lower-casing makes ".PDF" and ".pdf" map alike. Null becomes "" because a switch on a
        // null String would throw, so null falls through to the generic icon.
        String type = extension == null ? "" : extension.toLowerCase();
        switch (type) {
            case ".pdf":
                return R.drawable.ic_file_pdf;
            case ".doc":
            case ".docx":
                return R.drawable.ic_file_word;
            case ".xls":
            case ".xlsx":
                return R.drawable.ic_file_excel;
            case ".ppt":
            case ".pptx":
                return R.drawable.ic_file_powerpoint;
            case ".txt":
                return R.drawable.ic_file_text;
            default:
                // The image list holds lower-case entries with their dot, so ".JPG" matches after
                // lower-casing, but "jpg" without a dot gets ic_file_other.
                return Arrays.asList(Constants.IMAGE_EXTENSION).contains(type)
                        ? R.drawable.ic_file_image : R.drawable.ic_file_other;
        }
    }

    /**
     * Starts SendLocationService with notification 307, whose action stops it again, while
     * "eot_location_show" is on; stops the service otherwise.
     */
    public void notifyLocationSetting() {
        Intent service = new Intent(activity, SendLocationService.class);
        // A preference that was never written counts as off: the service is stopped and no
        // notification is posted.
        if (!activity.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("eot_location_show", false)) {
            activity.stopService(service);
            return;
        }
        activity.startService(service);

        // The notification's action starts the same service with "eot_stop_tracking".
        // FLAG_UPDATE_CURRENT puts that extra into any existing PendingIntent with request code 0.
        Intent stop = new Intent(activity, SendLocationService.class).putExtra("eot_stop_tracking", true);
        PendingIntent stopIntent = PendingIntent.getService(activity, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TRACKING_CHANNEL, "Location tracking",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the user from swiping the notification away. Posting id 307 again replaces
        // the earlier notification instead of adding one.
        manager.notify(307, new NotificationCompat.Builder(activity, TRACKING_CHANNEL)
                .setSmallIcon(R.drawable.icon_map)
                .setContentTitle("Location tracker is on")
                .setContentText("Your location is shared with your company")
                .setOngoing(true)
                .addAction(0, "Stop tracking", stopIntent)
                .build());
    }

    /**
     * Writes the picture as a JPEG into the app's pictures folder and uploads it as the new avatar.
     */
    public void saveImage(Bitmap bitmap) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The boolean from mkdirs is ignored, since it is false when the folder already exists.
        // The millisecond timestamp makes each saved avatar a new file.
        folder.mkdirs();
        File file = new File(folder, "avatar_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Failed!", Toast.LENGTH_LONG).show();
            return;
        }
        activity.uploadProfilePicture(file);
    }

    /**
     * Asks for the time zone of the location; on status OK, the map's times are written in it.
     */
    public void setZone(double latitude, double longitude) {
        WebService service = new Retrofit.Builder().baseUrl(Constants.mapsApiUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebService.class);
        // The location goes out as "lat,lng", so -6.2 and 106.8 give "-6.2,106.8". The time goes
        // out in whole seconds, so 1700000000123 ms gives "1700000000".
        service.getTimeZoneInfo(latitude + "," + longitude, String.valueOf(System.currentTimeMillis() / 1000),
                Constants.mapsApiKey()).enqueue(new Callback<TimeZoneInfo>() {
            @Override
            public void onFailure(Call<TimeZoneInfo> call, Throwable t) {
                // A failed request is only logged, and the current formatter stays in use.
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<TimeZoneInfo> call, Response<TimeZoneInfo> response) {
                TimeZoneInfo info = response.body();
                // A missing body or any status other than "OK" also leaves the formatter
                // unchanged. The zone id is passed to ZoneId.of in CustomTimeFormatter, which
                // throws on an unknown id.
                if (info != null && "OK".equals(info.getStatus())) {
                    activity.setTimeFormatter(new CustomTimeFormatter(info.getTimeZoneId()));
                }
            }
        });
    }

    /**
     * The message with an OK that asks for the storage permissions again (code 200).
     */
    public void showMessageOKCancel(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result comes back to the activity's onRequestPermissionsResult with
                        // code 200. Cancel only closes the dialog.
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
