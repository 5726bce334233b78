// Stand-in for the Play services Marker class (no device renderer / Play services app here).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a GoogleMap, holding the values its MarkerOptions had when it was added. */
public final class Marker {
    private final String title, snippet;
    private final LatLng position;
    private final float zIndex;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    /** Stand-in constructor for GoogleMap.addMarker; owner is that map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        title = options.getTitle();
        snippet = options.getSnippet();
        position = options.getPosition();
        zIndex = options.getZIndex();
        icon = options.getIcon();
        this.owner = owner;
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public LatLng getPosition() { return position; }
    public float getZIndex() { return zIndex; }
    public BitmapDescriptor getIcon() { return icon; }
    /** Takes this marker off its map; later calls do nothing. */
    public void remove() { owner.remove(this); }
}
