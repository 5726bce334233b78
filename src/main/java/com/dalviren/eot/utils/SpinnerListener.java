/*
 * Holds a HomeActivity reference and implements both spinner selection callbacks with empty
 * bodies, so selecting or clearing an item changes nothing.
 */
package com.dalviren.eot.utils;

import android.view.View;
import android.widget.AdapterView;

import com.dalviren.eot.view.HomeActivity;

public class SpinnerListener implements AdapterView.OnItemSelectedListener {
    private HomeActivity activity;

    public SpinnerListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
