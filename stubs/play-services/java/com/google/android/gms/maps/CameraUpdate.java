// Stand-in for the Play services CameraUpdate class (no device renderer / Play services app here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition cameraPosition;
    CameraUpdate(CameraPosition cameraPosition) { this.cameraPosition = cameraPosition; }
}
