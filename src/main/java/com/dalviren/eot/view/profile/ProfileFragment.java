/*
 * Read-only profile screen for the user in HomeActivity.userInfo, with collapsible general,
 * company and personal sections and a circular avatar that can be replaced. onCreateView stores
 * the activity and userInfo, fills every text view through initTextView and loads the avatar. The
 * change-picture button either requests storage permissions or offers a gallery or camera choice.
 * Both choices start an activity on the host with the Constants.GALLERY or Constants.CAMERA
 * request code, so the result arrives at the activity, which can then call updateImageAvatar.
 */
package com.dalviren.eot.view.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.view.HomeActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProfileFragment extends Fragment {

    /**
     * Both fields are assigned in onCreateView and are used later by the menu, font and picture
     * callbacks.
     */
    HomeActivity activity;
    UserInfo userInfo;

    TextView usernameText, fullNameText, jobTitleText, supervisorText, firstNameText, lastNameText,
            nicknameText, sexText, nidText, tinText, bankAccountNameText, bankAccountNumberText,
            fatherNameText, motherNameText, phoneNumberText, parentsPhoneNumberText,
            birthInfoText, employeeStatusText, currentAddressText, homeAddressText,
            generalInfoToggle, companyInfoToggle, personalInfoToggle;
    ImageButton changePictureButton;
    LinearLayout generalInfoLayout, companyInfoLayout, personalInfoLayout;
    /**
     * Set in onCreateView; updateImageAvatar reloads it from userInfo later.
     */
    public SimpleDraweeView imageAvatar;

    /* Function related with Picture */
    private void showPictureDialog() {
        // Permissions are requested only when both storage permissions are missing; if either one
        // is granted, the dialog opens.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        else {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(activity);
            pictureDialog.setTitle("Select Action");
            String[] pictureDialogItems = {
                    "Select photo from gallery",
                    "Capture photo from camera"};
            pictureDialog.setItems(pictureDialogItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 opens the gallery, and any other index, in practice the
                            // second item, opens the camera.
                            switch (which) {
                                case 0:
                                    choosePhotoFromGallery();
                                    break;
                                default:
                                    takePhotoFromCamera();
                                    break;
                            }
                        }
                    });
            pictureDialog.show();
        }
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Started from the activity, not the fragment, so the captured result is delivered to the
        // activity's onActivityResult under Constants.CAMERA.
        activity.startActivityForResult(intent, Constants.CAMERA);
    }

    public void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Also started on the activity, so the chosen image comes back there under
        // Constants.GALLERY.
        activity.startActivityForResult(galleryIntent, Constants.GALLERY);
    }

    /**
     * Called from onCreateView after userInfo is set, since it fills every label from it straight
     * away.
     */
    private void initTextView(View view) {
        usernameText = view.findViewById(R.id.text_username);
        firstNameText = view.findViewById(R.id.text_firstName);
        lastNameText = view.findViewById(R.id.text_lastName);
        bankAccountNameText = view.findViewById(R.id.text_bankAccount);
        bankAccountNumberText = view.findViewById(R.id.text_bankAccountNumber);
        birthInfoText = view.findViewById(R.id.text_birthInfo);
        currentAddressText = view.findViewById(R.id.text_addressCurrent);
        employeeStatusText = view.findViewById(R.id.text_employeeStatus);
        fatherNameText = view.findViewById(R.id.text_nameFather);
        fullNameText = view.findViewById(R.id.text_profileFullName);
        homeAddressText = view.findViewById(R.id.text_addressHome);
        jobTitleText = view.findViewById(R.id.text_jobTitle);
        motherNameText = view.findViewById(R.id.text_nameMother);
        nicknameText = view.findViewById(R.id.text_nickName);
        nidText = view.findViewById(R.id.text_NIN);
        parentsPhoneNumberText = view.findViewById(R.id.text_parentsNumber);
        phoneNumberText = view.findViewById(R.id.text_phoneNumber);
        sexText = view.findViewById(R.id.text_sex);
        supervisorText = view.findViewById(R.id.text_supervisor);
        tinText = view.findViewById(R.id.text_TIN);

        generalInfoLayout = view.findViewById(R.id.ll_generalInfo);
        companyInfoLayout = view.findViewById(R.id.ll_companyInfo);
        personalInfoLayout = view.findViewById(R.id.ll_personalInfo);

        generalInfoToggle = view.findViewById(R.id.text_generalInfo);
        generalInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_generalInfo();
            }
        });

        companyInfoToggle = view.findViewById(R.id.text_companyInfo);
        companyInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_companyInfo();
            }
        });

        personalInfoToggle = view.findViewById(R.id.text_personalInfo);
        personalInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_personalInfo();
            }
        });

        usernameText.setText(userInfo.getUserName());
        firstNameText.setText(userInfo.getFirstName());
        lastNameText.setText(userInfo.getLastName());
        bankAccountNameText.setText(userInfo.getBankAccountName());
        bankAccountNumberText.setText(userInfo.getBankAccountNumber());
        // Joins place and formatted date with a comma; for example a place "X" and a date string
        // "Y" display as "X, Y".
        birthInfoText.setText(userInfo.getBirthPlace() + ", " + userInfo.getStringBirthDate());
        currentAddressText.setText(userInfo.getCurrentAddress());
        employeeStatusText.setText(userInfo.getEmployeeStatus());
        fatherNameText.setText(userInfo.getFathersName());
        // The header name is first and last name joined by one space.
        fullNameText.setText(userInfo.getFirstName() + " " + userInfo.getLastName());
        homeAddressText.setText(userInfo.getHomeAddress());
        jobTitleText.setText(userInfo.getJobTitleName());
        motherNameText.setText(userInfo.getMothersName());
        nicknameText.setText(userInfo.getNickname());
        nidText.setText(userInfo.getNID());
        parentsPhoneNumberText.setText(userInfo.getParentsPhoneNumber());
        phoneNumberText.setText(userInfo.getPhoneNumber());
        sexText.setText(userInfo.getStringSex());
        supervisorText.setText(userInfo.getSupervisorName());
        tinText.setText(userInfo.getTIN());

    }

    /**
     * A hidden section, or one under a hidden parent, is expanded with the up arrow; a visible one
     * is collapsed with the down arrow. The other two toggles below follow the same rule.
     */
    private void setLl_companyInfo() {
        if (companyInfoLayout.isShown()) {
            companyInfoLayout.setVisibility(View.GONE);
            companyInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_down, 0);
        } else {
            companyInfoLayout.setVisibility(View.VISIBLE);
            companyInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up, 0);
        }
    }

    private void setLl_generalInfo() {
        if (generalInfoLayout.isShown()) {
            generalInfoLayout.setVisibility(View.GONE);
            generalInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_down, 0);
        } else {
            generalInfoLayout.setVisibility(View.VISIBLE);
            generalInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up, 0);
        }
    }

    private void setLl_personalInfo() {
        if (personalInfoLayout.isShown()) {
            personalInfoLayout.setVisibility(View.GONE);
            personalInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_down, 0);
        } else {
            personalInfoLayout.setVisibility(View.VISIBLE);
            personalInfoToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_up, 0);
        }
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
        activity.setTitle("Profile");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = (HomeActivity) getActivity();
        // Shares the activity's UserInfo instance, so the labels show whatever that object holds
        // when the view is created; they are not refreshed afterwards.
        userInfo = activity.userInfo;

        initTextView(rootView);

        imageAvatar = rootView.findViewById(R.id.image_profileAvatar);
        // With round-as-circle set, the avatar is clipped to a circle and the 7f corner radius has
        // no visible effect unless circle rounding is turned off.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(roundingParams).build();
        // The hierarchy is set before the URI, so the first image loaded already appears rounded.
        imageAvatar.setHierarchy(hierarchy);
        imageAvatar.setImageURI(userInfo.getProfilePictureUrl());

        changePictureButton = rootView.findViewById(R.id.imgButton_changePicture);
        changePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items belong to the host's menu; this fragment only makes them visible while it is
        // shown.
        menu.findItem(R.id.action_editProfile).setVisible(true);
        menu.findItem(R.id.action_profileSettings).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calligrapher calligrapher = new Calligrapher(getContext());
        // Uses the activity field from onCreateView to apply the font asset to the host's views.
        calligrapher.setFont(activity, "pier-regular.otf" ,true);
    }

    /**
     * Reloads the avatar from the URL currently stored in userInfo. This works only after
     * onCreateView has set imageAvatar and userInfo.
     */
    public void updateImageAvatar() {
        imageAvatar.setImageURI(userInfo.getProfilePictureUrl());
    }

}
