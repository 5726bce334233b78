// Stand-in for the Play services BitmapDescriptor class (no device renderer / Play services app here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }
    /** Stand-in getter: the bitmap the descriptor was made from. */
    public Bitmap getBitmap() { return bitmap; }
}
