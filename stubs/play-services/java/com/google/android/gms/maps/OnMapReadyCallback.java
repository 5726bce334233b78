// Stand-in for the Play services OnMapReadyCallback interface (no device renderer / Play services app here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
