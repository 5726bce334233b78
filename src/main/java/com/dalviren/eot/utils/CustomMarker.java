/*
 * Draws a square map marker, 48 dp on a side, filled with a colour for the user's status. When a
 * picture URL is given and Fresco already holds that picture decoded in its bitmap memory cache,
 * it pastes the picture inside a border. Nothing is downloaded here, and the activity supplies
 * only the screen density.
 */
package com.dalviren.eot.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.dalviren.eot.view.HomeActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Map marker pictures: a square in green for an active user or grey for an inactive one, with the
 * user's avatar inside when the app has it in memory.
 */
public class CustomMarker {

    public static final int ACTIVE_COLOR = Color.rgb(46, 125, 50);
    public static final int INACTIVE_COLOR = Color.rgb(158, 158, 158);

    private final HomeActivity activity;

    public CustomMarker(HomeActivity activity) {
        this.activity = activity;
    }

    public Bitmap getMarker(String profilePictureUrl, boolean isActive) {
        // Converts 48 dp to pixels: at density 2.0 this gives 96, the border is 96/12 = 8, and the
        // picture fills the square from 8 to 88 px.
        int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        int border = size / 12;
        Bitmap marker = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        marker.eraseColor(isActive ? ACTIVE_COLOR : INACTIVE_COLOR);
        if (profilePictureUrl == null) {
            return marker;
        }
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchImageFromBitmapCache(ImageRequest.fromUri(Uri.parse(profilePictureUrl)), null);
        // A cache miss or a lookup still in progress gives no result, and the plain coloured
        // square is returned.
        CloseableReference<CloseableImage> image = source.getResult();
        try {
            if (image != null && image.get() instanceof CloseableBitmap) {
                new Canvas(marker).drawBitmap(((CloseableBitmap) image.get()).getUnderlyingBitmap(), null,
                        new Rect(border, border, size - border, size - border), null);
            }
        } finally {
            // Both the image reference and the data source are released even if drawing throws, so
            // the marker never keeps the cached bitmap open.
            CloseableReference.closeSafely(image);
            source.close();
        }
        return marker;
    }
}
