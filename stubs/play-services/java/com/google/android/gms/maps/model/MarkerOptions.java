// Stand-in for the Play services MarkerOptions class (no device renderer / Play services app here).
package com.google.android.gms.maps.model;

/**
 * Keeps only title, snippet, position, z-index and icon; the library's MarkerOptions has more
 * settings, such as anchor, alpha and visibility.
 */
public final class MarkerOptions {
    private String title, snippet;
    private LatLng position;
    private float zIndex;
    private BitmapDescriptor icon;

    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public String getTitle() { return title; }
    public LatLng getPosition() { return position; }
    public String getSnippet() { return snippet; }
    public float getZIndex() { return zIndex; }
    public BitmapDescriptor getIcon() { return icon; }
}
