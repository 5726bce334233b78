package com.dalviren.eot;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A geocoder that knows the addresses a test gives it, for every Geocoder the app creates
 * (Robolectric's own keeps its results per instance).
 */
@Implements(Geocoder.class)
public class KnownAddresses {

    private static final List<Address> ADDRESSES = new ArrayList<>();

    public static void set(Address... addresses) {
        ADDRESSES.clear();
        ADDRESSES.addAll(Arrays.asList(addresses));
    }

    @Resetter
    public static void reset() {
        ADDRESSES.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
