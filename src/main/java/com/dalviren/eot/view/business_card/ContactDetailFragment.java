/*
 * Shows one contact's read-only profile. newInstance stores the UserInfo as a Parcelable argument,
 * onCreate reads it back, and onCreateView inflates the shared profile layout, records the host
 * HomeActivity and then calls initView. initView fills every field and wires up two collapsible
 * sections. The activity reference must be set before initView runs, because building the avatar's
 * circular hierarchy needs the activity's resources. Once the options menu is created, the title
 * becomes the contact's full name.
 */
package com.dalviren.eot.view.business_card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.view.HomeActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ContactDetailFragment extends Fragment {

    private static final String ARG_CONTACT = "contact";

    /**
     * The contact being shown. It stays null if the fragment was built without arguments, yet
     * initView and onCreateOptionsMenu both dereference it.
     */
    private UserInfo userInfo;

    private View view;

    /**
     * Assigned in onCreateView; initView and onCreateOptionsMenu rely on it having been set there.
     */
    private HomeActivity activity;

    private SimpleDraweeView imageAvatar;
    private TextView text_username;
    private TextView text_firstName;
    private TextView text_lastName;
    private TextView text_birthInfo;
    private TextView text_employeeStatus;
    private TextView text_jobTitle;
    private TextView text_nickname;
    private TextView text_sex;
    private TextView text_supervisor;

    private LinearLayout ll_generalInfo;
    private LinearLayout ll_companyInfo;

    private TextView text_generalInfo;
    private TextView text_companyInfo;

    private void initView(View v) {
        imageAvatar = v.findViewById(R.id.image_profileAvatar);
        // Turning on round-as-circle makes Fresco draw the avatar clipped to a circle.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(activity.getResources())
                .setRoundingParams(roundingParams)
                .build();
        imageAvatar.setHierarchy(hierarchy);
        // Fresco fetches the picture from this URL in the background and draws it through the
        // circular hierarchy set just above.
        imageAvatar.setImageURI(userInfo.getProfilePictureUrl());

        text_username = v.findViewById(R.id.text_username);
        text_firstName = v.findViewById(R.id.text_firstName);
        text_lastName = v.findViewById(R.id.text_lastName);
        text_birthInfo = v.findViewById(R.id.text_birthInfo);
        text_employeeStatus = v.findViewById(R.id.text_employeeStatus);
        text_jobTitle = v.findViewById(R.id.text_jobTitle);
        text_nickname = v.findViewById(R.id.text_nickName);
        text_sex = v.findViewById(R.id.text_sex);
        text_supervisor = v.findViewById(R.id.text_supervisor);

        ll_generalInfo = v.findViewById(R.id.ll_generalInfo);
        ll_companyInfo = v.findViewById(R.id.ll_companyInfo);

        text_generalInfo = v.findViewById(R.id.text_generalInfo);
        // Each header text is the toggle for its own LinearLayout section and also flips that
        // header's arrow.
        text_generalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_generalInfo();
            }
        });

        text_companyInfo = v.findViewById(R.id.text_companyInfo);
        text_companyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_companyInfo();
            }
        });

        text_username.setText(userInfo.getUserName());
        text_firstName.setText(userInfo.getFirstName());
        text_lastName.setText(userInfo.getLastName());
        // Place and date are joined with a comma and a space, so a place of Lyon gives "Lyon, "
        // followed by the date string. A null place would appear as the text "null".
        text_birthInfo.setText(userInfo.getBirthPlace() + ", " + userInfo.getStringBirthDate());
        text_employeeStatus.setText(userInfo.getEmployeeStatus());
        text_jobTitle.setText(userInfo.getJobTitleName());
        text_nickname.setText(userInfo.getNickname());
        text_sex.setText(userInfo.getStringSex());
        text_supervisor.setText(userInfo.getSupervisorName());

        // We have to hide these views
        v.findViewById(R.id.text_profileFullName).setVisibility(View.GONE);
        v.findViewById(R.id.text_personalInfo).setVisibility(View.GONE);
        v.findViewById(R.id.ll_personalInfo).setVisibility(View.GONE);
        v.findViewById(R.id.imgButton_changePicture).setVisibility(View.GONE);
    }

    /**
     * Callers should build the fragment through this factory. The contact goes into the argument
     * Bundle under ARG_CONTACT, which keeps it across fragment recreation, and onCreate reads it
     * back from there.
     */
    public static ContactDetailFragment newInstance(UserInfo contact) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    private void setLl_companyInfo() {
        // isShown is true only when this layout and every ancestor are visible, so a section
        // inside a hidden parent counts as collapsed and gets expanded. The arrow in the header's
        // right drawable slot points down when the section is collapsed and up when it is
        // expanded.
        if ( ll_companyInfo.isShown() ) {
            ll_companyInfo.setVisibility(View.GONE);
            text_companyInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            ll_companyInfo.setVisibility(View.VISIBLE);
            text_companyInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
    }

    private void setLl_generalInfo() {
        // Same toggle for the general section. GONE removes the section from the layout entirely,
        // and the arrow is swapped to match.
        if ( ll_generalInfo.isShown() ) {
            ll_generalInfo.setVisibility(View.GONE);
            text_generalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        } else {
            ll_generalInfo.setVisibility(View.VISIBLE);
            text_generalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable(ARG_CONTACT);
        }
        // Without this call onCreateOptionsMenu is never invoked, and that is where the title is
        // set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setTitle("");
        activity.setTitle(userInfo.getFullname());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        // This has to be recorded before initView, which reads the activity's resources.
        activity = (HomeActivity) getActivity();
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Calligrapher(getContext()).setFont(activity, "pier-regular.otf", true);
    }
}
