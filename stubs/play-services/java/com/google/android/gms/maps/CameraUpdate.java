// Stand-in for the Play services CameraUpdate class (no device renderer / Play services app here).
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {}
}
