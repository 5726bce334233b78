// Stand-in for the Play services GoogleMap class (no device renderer / Play services app here).
package com.google.android.gms.maps;

import android.view.View;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the map's markers and info window adapter without drawing anything. */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {}

    /** Adds a marker made from the options (which need a position); Marker.remove() takes it off. */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("a marker needs a position");
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** There is no camera to move without a renderer. */
    public void animateCamera(CameraUpdate update) {}
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) {}
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    /** Stand-in getter so a run can read the adapter that was set. */
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }
    /** Stand-in getter: an unmodifiable copy of the markers now on the map, in the order added. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
}
