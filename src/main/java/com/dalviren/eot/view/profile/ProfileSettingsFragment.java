/*
 * Shows two checkbox-style settings, location visibility and profile protection, and keeps them in
 * the "login" SharedPreferences file. onCreateView inflates the layout, caches the HomeActivity
 * and the preferences, then calls initView. initView loads the saved values into the icons and
 * wires each button and its surrounding row to a toggle method. Each toggle swaps the icon, flips
 * its in-memory flag and saves the new value. The location toggle also notifies the activity, and
 * onResume reloads only the location flag from storage.
 */
package com.dalviren.eot.view.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalviren.eot.R;
import com.dalviren.eot.view.HomeActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileSettingsFragment extends Fragment {
    HomeActivity activity;
    View rootView;
    RelativeLayout locationLayout, protectionLayout;
    ImageButton locationButton, protectionButton;
    /**
     * These initial values only last until initLocationSetting and initProtectionSetting overwrite
     * both flags from preferences in onCreateView, before any click can reach the toggles.
     */
    boolean locationEnabled = true;
    boolean protectionEnabled = false;
    private SharedPreferences settingsSession;

    public ProfileSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The icon is chosen from the flag before it flips, so the old value false shows the checked
     * icon and then true is stored. This matches the mapping in initLocationSetting. The activity
     * is notified only after the new value has been written.
     */
    private void changeLocationSetting(){

         if (!locationEnabled){
             locationButton.setImageResource(R.drawable.icon_check_ed);
         }else{
             locationButton.setImageResource(R.drawable.icon_check_un);
         }
        locationEnabled = !locationEnabled;
        setPreferencesEnabled("eot_location_show", locationEnabled);
        activity.notifyLocationSetting();
    }

    private void changeProtectionSetting(){

        if (!protectionEnabled){
            protectionButton.setImageResource(R.drawable.icon_check_ed);
        }else{
            protectionButton.setImageResource(R.drawable.icon_check_un);
        }
        protectionEnabled = !protectionEnabled;
        setPreferencesEnabled("eot_profile_protection", protectionEnabled);
    }

    private void initLocationSetting(){
        // A missing key reads as false, so with nothing stored the row shows unchecked.
        locationEnabled = settingsSession.getBoolean("eot_location_show", false);
        if (locationEnabled){
            locationButton.setImageResource(R.drawable.icon_check_ed);
        }else{
            locationButton.setImageResource(R.drawable.icon_check_un);
        }
    }

    private void initProtectionSetting(){
        protectionEnabled = settingsSession.getBoolean("eot_profile_protection", false);
        if (protectionEnabled){
            protectionButton.setImageResource(R.drawable.icon_check_ed);
        }else{
            protectionButton.setImageResource(R.drawable.icon_check_un);
        }
    }
    /**
     * The buttons must be found before the init calls, because those calls set the button images.
     * The button and its row both call the same toggle, so a tap on either flips the setting once.
     */
    private void initView(){
        locationButton = rootView.findViewById(R.id.imgButton_setLocation);
        protectionButton = rootView.findViewById(R.id.imgButton_setProtection);

        initLocationSetting();
        initProtectionSetting();

        locationLayout = rootView.findViewById(R.id.rl_showLocation);
        protectionLayout = rootView.findViewById(R.id.rl_protectProfile);

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocationSetting();
            }
        });
        protectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProtectionSetting();
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLocationSetting();
            }
        });

        protectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProtectionSetting();
            }
        });
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later getBoolean on this file already sees the new value.
     */
    private void setPreferencesEnabled(String k, boolean val){

        SharedPreferences.Editor editor = settingsSession.edit();
        editor.putBoolean(k,val);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setTitle("");
        activity.setTitle("Profile Settings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        // The host must be a HomeActivity or this cast throws. activity and settingsSession are
        // set before initView because initView reads preferences and the toggles call activity.
        activity = (HomeActivity) getActivity();
        settingsSession = activity.getSharedPreferences("login", Context.MODE_PRIVATE);

        initView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the location flag and icon are re-read on resume, and the protection setting keeps
        // its in-memory value.
        initLocationSetting();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The font is applied once the view hierarchy exists, and the recursive flag extends it to
        // every nested child view.
        Calligrapher calligrapher = new Calligrapher(getContext());
        //import font from assets folder to all views.
        //set recursive to true to apply font to all children and their grand-children
        calligrapher.setFont(getActivity(), "pier-regular.otf", true);
    }
}
