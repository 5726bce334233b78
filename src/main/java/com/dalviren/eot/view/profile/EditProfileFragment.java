/*
 * Edit form for the signed-in user's profile, working directly on the UserInfo object held by
 * HomeActivity. onViewCreated stores the activity and its userInfo, then initView binds the fields
 * and fills them from userInfo, and initSpinner sets up the sex selector; both need activity and
 * userInfo to be set first. Two header texts collapse and expand their sections. Nothing is
 * written back until the host calls updateProfileData, which copies the inputs into that same
 * UserInfo; updateTextBirthDate refreshes the date label after the birth date changes elsewhere.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalviren.eot.R;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.utils.SpinnerListener;
import com.dalviren.eot.view.HomeActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

public class EditProfileFragment extends Fragment {

    /**
     * Assigned in onCreateView, and only read after onViewCreated, once the layout exists.
     */
    View rootView;
    HomeActivity activity;
    /**
     * Same instance as activity.userInfo, so updateProfileData changes the activity's copy
     * directly rather than a private one.
     */
    UserInfo userInfo;

    SharedPreferences loginPreferences;

    TextView generalInfoToggle, personalInfoToggle, usernameText, firstNameText, lastNameText,
            birthDateText;
    Spinner sexSpinner;
    EditText nickNameInput, birthPlaceInput, nidInput, tinInput, bankAccountNameInput,
            bankAccountNumberInput, motherNameInput, fatherNameInput, phoneNumberInput,
            parentsPhoneNumberInput, currentAddressInput, homeAddressInput;
    LinearLayout generalInfoLayout, personalInfoLayout;
    ImageButton pickDateButton;

    /* Spinner */
    private void initSpinner() {
        sexSpinner = rootView.findViewById(R.id.spinnerEP_sex);
        // Entries come from the R.array.spinner_sex resource, and their positions are the values
        // stored in the sex field of userInfo.
        ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(activity,
                R.array.spinner_sex, android.R.layout.simple_spinner_item);
        adapterSpinner.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapterSpinner);
        sexSpinner.setOnItemSelectedListener(new SpinnerListener(activity));
        // The stored sex value is used as a position in the spinner; for example a value of 1
        // selects the second array entry, and updateProfileData saves the position back the same
        // way, so reordering the array changes what the stored values mean.
        sexSpinner.setSelection(userInfo.getSex());
    }

    /* View initialize and toggle */
    private void initView() {
        // Username, first and last name are plain TextViews: they are shown but never copied back
        // by updateProfileData.
        usernameText = rootView.findViewById(R.id.textEP_usernameShow);
        firstNameText = rootView.findViewById(R.id.textEP_firstName);
        lastNameText = rootView.findViewById(R.id.textEP_lastName);

        nickNameInput = rootView.findViewById(R.id.editEP_nickName);
        birthPlaceInput = rootView.findViewById(R.id.editEP_birthPlace);
        birthDateText = rootView.findViewById(R.id.textEP_birthDatePick);
        pickDateButton = rootView.findViewById(R.id.imgButton_pickDate);

        nidInput = rootView.findViewById(R.id.editEP_NIN);
        tinInput = rootView.findViewById(R.id.editEP_TIN);
        bankAccountNameInput = rootView.findViewById(R.id.editEP_bankAccount);
        bankAccountNumberInput = rootView.findViewById(R.id.editEP_bankAccountNumber);
        motherNameInput = rootView.findViewById(R.id.editEP_nameMother);
        fatherNameInput = rootView.findViewById(R.id.editEP_nameFather);
        phoneNumberInput = rootView.findViewById(R.id.editEP_phoneNumber);
        parentsPhoneNumberInput = rootView.findViewById(R.id.editEP_parentsNumber);
        currentAddressInput = rootView.findViewById(R.id.editEP_addressCurrent);
        homeAddressInput = rootView.findViewById(R.id.editEP_addressHome);

        generalInfoLayout = rootView.findViewById(R.id.ll_generalInfo);
        personalInfoLayout = rootView.findViewById(R.id.ll_personalInfo);

        generalInfoToggle = rootView.findViewById(R.id.text_generalInfo);
        generalInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_generalInfo();
            }
        });

        personalInfoToggle = rootView.findViewById(R.id.text_personalInfo);
        personalInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLl_personalInfo();
            }
        });

        // The username is read from activity.userLogin, not from userInfo like the other fields.
        usernameText.setText(activity.userLogin.getUserName());
        firstNameText.setText(userInfo.getFirstName());
        lastNameText.setText(userInfo.getLastName());

        nickNameInput.setText(userInfo.getNickname());
        birthPlaceInput.setText(userInfo.getBirthPlace());
        // The birth date is a label, not an input; it changes only outside this fragment and is
        // redrawn by updateTextBirthDate.
        birthDateText.setText(userInfo.getStringBirthDate());
        pickDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date picking is handed to the host activity's dialog mechanism; this fragment
                // does not read the picked value itself.
                activity.showDialog(999);
            }
        });

        nidInput.setText(userInfo.getNID());
        tinInput.setText(userInfo.getTIN());
        bankAccountNameInput.setText(userInfo.getBankAccountName());
        bankAccountNumberInput.setText(userInfo.getBankAccountNumber());
        motherNameInput.setText(userInfo.getMothersName());
        fatherNameInput.setText(userInfo.getFathersName());
        phoneNumberInput.setText(userInfo.getPhoneNumber());
        parentsPhoneNumberInput.setText(userInfo.getParentsPhoneNumber());
        currentAddressInput.setText(userInfo.getCurrentAddress());
        homeAddressInput.setText(userInfo.getHomeAddress());
    }

    /**
     * isShown is also false when a parent is hidden, so the toggle acts on what is on screen. A
     * collapsed section gets the down arrow and an expanded one the up arrow.
     */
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

    /**
     * Same toggle rule as setLl_generalInfo, applied to the personal section.
     */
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
        // getContext is non-null here because onCreate runs after the fragment is attached.
        loginPreferences = getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.setTitle("");
        activity.setTitle("Edit My Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; binding and filling wait until onViewCreated, when activity
        // and userInfo are set.
        rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The done item belongs to the menu the host inflates; this fragment only makes it visible
        // while it is shown.
        menu.findItem(R.id.action_editProfileDone).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (HomeActivity) getActivity();

        Calligrapher calligrapher = new Calligrapher(getContext());
        calligrapher.setFont(getActivity(), "pier-regular.otf", true);

        userInfo = activity.userInfo;
        initView();
        initSpinner();
    }

    /**
     * Must run after onViewCreated, since it reads the bound inputs. The birth date and the name
     * and username fields are not set here, because this screen does not edit them.
     */
    public void updateProfileData() {
        userInfo.setNickname(nickNameInput.getText().toString());
        userInfo.setBirthPlace(birthPlaceInput.getText().toString());
        // Saves the spinner position as the sex value, which matches the way initSpinner selects
        // it.
        userInfo.setSex(sexSpinner.getSelectedItemPosition());
        userInfo.setNID(nidInput.getText().toString());
        userInfo.setTIN(tinInput.getText().toString());
        userInfo.setBankAccountName(bankAccountNameInput.getText().toString());
        userInfo.setBankAccountNumber(bankAccountNumberInput.getText().toString());
        userInfo.setMothersName(motherNameInput.getText().toString());
        userInfo.setFathersName(fatherNameInput.getText().toString());
        userInfo.setParentsPhoneNumber(parentsPhoneNumberInput.getText().toString());
        userInfo.setPhoneNumber(phoneNumberInput.getText().toString());
        userInfo.setCurrentAddress(currentAddressInput.getText().toString());
        userInfo.setHomeAddress(homeAddressInput.getText().toString());
    }

    /**
     * Re-reads the formatted date from the shared userInfo, so the host must update userInfo
     * before calling this.
     */
    public void updateTextBirthDate() {
        birthDateText.setText(userInfo.getStringBirthDate());
    }
}
