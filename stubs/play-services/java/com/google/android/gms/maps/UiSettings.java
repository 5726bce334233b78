// Stand-in for the Play services UiSettings class (no device renderer / Play services app here).
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
}
