/*
 * Runs the signed-in screen. A navigation drawer swaps fragments in the fl_content container, and
 * this activity acts as their controller: it makes the authenticated Retrofit calls and passes
 * each reply to whichever fragment is in fl_content when the reply arrives. The private login
 * preferences supply the access token and the user profile, which onCreate loads before any
 * network method can run. A Play services location helper and a map fragment, hidden or shown
 * rather than replaced, track positions, and a bound SignalRService is handed this activity. File
 * upload and property editing use managed dialogs whose content onPrepareDialog rebuilds from the
 * Bundle passed to each showDialog call.
 */
package com.dalviren.eot.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviren.eot.R;
import com.dalviren.eot.interfaces.WebService;
import com.dalviren.eot.model.Document;
import com.dalviren.eot.model.FileProperties;
import com.dalviren.eot.model.ProcedureNode;
import com.dalviren.eot.model.UserInfo;
import com.dalviren.eot.model.UserLogin;
import com.dalviren.eot.model.UserPosition;
import com.dalviren.eot.utils.Constants;
import com.dalviren.eot.utils.CustomMarker;
import com.dalviren.eot.utils.CustomTimeFormatter;
import com.dalviren.eot.utils.FileUtils;
import com.dalviren.eot.utils.GeneralMethods;
import com.dalviren.eot.utils.LocationHelper;
import com.dalviren.eot.utils.SignalRService;
import com.dalviren.eot.view.authentication.LoginActivity;
import com.dalviren.eot.view.business_card.ContactDetailFragment;
import com.dalviren.eot.view.business_card.ContactFragment;
import com.dalviren.eot.view.document.DocumentFragment;
import com.dalviren.eot.view.document.PagerProcedureFragment;
import com.dalviren.eot.view.document.PagerSharedFileFragment;
import com.dalviren.eot.view.document.ProcedureDetailFragment;
import com.dalviren.eot.view.document.SharedFileDetailFragment;
import com.dalviren.eot.view.employee_service.EmployeeServiceFragment;
import com.dalviren.eot.view.profile.EditProfileFragment;
import com.dalviren.eot.view.profile.ProfileFragment;
import com.dalviren.eot.view.profile.ProfileSettingsFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements its fragments' listener interfaces, so a click in a list arrives here and swaps
 * fl_content. The Play services connection callbacks and OnMapReadyCallback drive the map half of
 * the screen.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback,
        HomeFragment.OnListDocumentListener, ContactFragment.OnListContactListener, PagerProcedureFragment.OnProcedureFragmentListener,
        PagerSharedFileFragment.OnSharedFileListener, ProcedureDetailFragment.OnProcedureDetailListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    //UI
    private View headerView;
    /**
     * Drawer header avatar. It is reloaded from userInfo's picture URL on every drawer selection,
     * after a storage permission grant, and from changeAvatar.
     */
    public SimpleDraweeView imageNavAvatar;

    /**
     * Created in onCreate before any saved location is applied, because updateLastKnownLocation
     * may call setZone on it.
     */
    private GeneralMethods generalMethods;

    //Variable
    private DatePickerDialog.OnDateSetListener myDateListener;

    //Service and API
    public UserLogin userLogin;
    /**
     * Parsed from the UserData preference in onCreate. setDate changes its birth date in place,
     * and sendDataChange serializes the whole object.
     */
    public UserInfo userInfo;
    /**
     * Built once in onCreate. Each request in this class passes the access token itself as a
     * Bearer header argument.
     */
    private WebService mWebService;
    /**
     * The private "login" preferences file. LoginData and UserData are read at start, UserData is
     * rewritten after a successful profile save, and every key is cleared on logout.
     */
    private SharedPreferences loginSession;



    //Tracking
    private double latitude = -6.1959014, longitude = 106.8051177;
    /**
     * Also used by the Map drawer item to hide its menu group, and by setToolbarVisibility.
     */
    private Toolbar toolbar;
    /**
     * Null until onMapReady. While it is null, showMarker draws nothing and onSaveInstanceState
     * stores no location.
     */
    private GoogleMap map;
    /**
     * Looked up from the layout, then shown or hidden over fl_content instead of replacing the
     * content fragment.
     */
    private SupportMapFragment mapFragment;
    private FragmentManager fragmentManager;



    //Helper
    private LocationHelper locationHelper;
    /**
     * Holds either a restored location or an empty Location set in onCreate. showMarker writes the
     * signed-in user's coordinates into it, and it is saved only once the map exists.
     */
    private Location lastKnownLocation;
    private CustomMarker customMarker;
    /**
     * Holds one marker per user name. showMarker removes a user's previous marker from both the
     * map and this map before adding the new one, so repeated positions never stack.
     */
    private HashMap<String, Marker> hashMapMarker;
    /**
     * Set from outside through setTimeFormatter. While it is null, each new location calls setZone
     * and showMarker ignores every position.
     */
    private CustomTimeFormatter timeFormatter;

    //SERVICE
    private SignalRService mService;
    /**
     * Once bound, the service is handed this activity. onDestroy unbinds whether or not it is
     * connected, since the binding made in onCreate lasts until then.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to SignalRService, cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The binder is the service's LocalBinder, so this cast holds for this in-process
            // service. The reference stays set, because onServiceDisconnected leaves it alone.
            mService = binder.getService();
            // Gives the service a reference back to this activity. onResume repeats this when the
            // service reports that it has no activity.
            mService.setActivity(HomeActivity.this);
        }

        // mService is not cleared here, so it keeps the last bound instance.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };


    /**
     * Clears the saved session first, so a later start finds no LoginData. The logout request is
     * fire-and-forget: the token still held in memory by userLogin is sent, and the screen moves
     * to LoginActivity without waiting for the reply.
     */
    private void clickLogout() {
        loginSession.edit().clear().apply();
        mWebService.logout("Bearer "+ userLogin.getAccess_token()).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
        });
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity, and finish() takes this
        // activity off the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The whole userInfo is sent as text/plain JSON. The same string replaces "UserData" in
     * preferences only when the server accepts it, and onCreate reads that key back on the next
     * start. In Retrofit, onResponse runs for any HTTP status, so an error status is checked there.
     */
    private void sendDataChange() {
        String json = new Gson().toJson(userInfo);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        mWebService.editProfile("Bearer " + userLogin.getAccess_token(), body).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(HomeActivity.this, "Failed to save", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(HomeActivity.this, "Saved", Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor = loginSession.edit();
                editor.putString("UserData", json);
                editor.apply();
                // On success, a fresh ProfileFragment replaces the editor in fl_content.
                fragmentManager.beginTransaction().replace(R.id.fl_content, new ProfileFragment()).commit();
            }
        });
    }

    /**
     * Called from the date listener built in onCreate. Calendar.set keeps the current time of day
     * and takes a zero-based month, as DatePicker delivers it, so 15 March 1990 arrives as (1990,
     * 2, 15). The cast expects an EditProfileFragment in fl_content, whose birth-date text is then
     * refreshed.
     */
    private void setDate(int year,int month,int day){
        Calendar cal = Calendar.getInstance();
        cal.set(year,month,day);
        userInfo.setBirthDate(cal.getTime());
        EditProfileFragment fragment = (EditProfileFragment)getSupportFragmentManager().findFragmentById(R.id.fl_content);
        fragment.updateTextBirthDate();
    }

    /**
     * A null location, such as one missing from saved state or an unavailable fix, leaves the
     * coordinates and lastKnownLocation unchanged.
     */
    private void updateLastKnownLocation(@Nullable Location location){
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            lastKnownLocation = location;
            // The zone is set from coordinates only until a time formatter has been supplied
            // through setTimeFormatter.
            if (timeFormatter == null) {
                generalMethods.setZone(latitude, longitude);
            }
        }
    }

    /**
     * Called from the OK button of dialog 901. FileUtils turns the content URI into a File, which
     * is sent as one multipart part typed with the MIME type that the content resolver reports for
     * that URI.
     */
    private void uploadFile(Uri uri) {
        File file = FileUtils.getFile(this, uri);

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(getContentResolver().getType(uri)),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("fieldNameHere", file.getName(), requestFile);

        mWebService.uploadFile("Bearer "+ userLogin.getAccess_token(), body).enqueue(new Callback<Document>() {
            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                Toast.makeText(HomeActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                // Retrofit calls onResponse for any HTTP status, so isSuccessful chooses which
                // toast appears.
                Toast.makeText(HomeActivity.this, response.isSuccessful() ? "Upload file success" : "Upload failed",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This updates the drawer avatar, then the profile screen while ProfileFragment is still in
     * fl_content.
     */
    public void changeAvatar(){
        imageNavAvatar.setImageURI(userInfo.getProfilePictureUrl());
        // The instanceof check keeps the cast below from failing when another screen is showing.
        if (fragmentManager.findFragmentById(R.id.fl_content) instanceof ProfileFragment) {
            ProfileFragment profileFragment = (ProfileFragment)fragmentManager.findFragmentById(R.id.fl_content);
            profileFragment.updateImageAvatar();
        }
    }

    /**
     * Called from the OK button of dialog 902 with the chosen spinner positions. removeDialog
     * discards the managed dialog, so the next showDialog(902) builds it again through
     * onCreateDialog. The properties go as one JSON text/plain body.
     */
    public void changeFileProperties(String fileId, boolean isCompanyProcedure, int permission){
        removeDialog(902);
        FileProperties properties = new FileProperties(fileId, isCompanyProcedure, permission);
        String json = new Gson().toJson(properties);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        mWebService.changeFileProperties("Bearer " + userLogin.getAccess_token(), body).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(HomeActivity.this, "Failed to change property", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Toast.makeText(HomeActivity.this, "Change property success", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public wrapper for the same location-setting call that onCreate makes at start.
     */
    public void notifyLocationSetting(){
        generalMethods.notifyLocationSetting();
    }


    /**
     * A cancelled picker, camera or settings screen returns here before any branch runs. The
     * gallery branch loads the full image, while the camera branch uses only the "data" thumbnail
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == Constants.GALLERY){
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // getBitmap decodes the full image from the content URI. Any failure here ends
                    // in the toast and never reaches saveImage.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    generalMethods.saveImage(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (requestCode == Constants.CAMERA){
            // When no output URI is requested, the camera returns a small bitmap in the "data"
            // extra, so only that thumbnail is saved.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            generalMethods.saveImage(thumbnail);
        }
        else if (requestCode==Constants.REQUEST_CHECK_SETTINGS) {
            // Forwarded so that the location helper can react to the outcome of its settings
            // request.
            locationHelper.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == Constants.FILE_UPLOAD){
            // The chosen URI goes to onPrepareDialog inside the Bundle, under the key that the OK
            // handler of dialog 901 reads back.
            Uri selectedFile = data.getData();
            Bundle bundle = new Bundle();
            bundle.putParcelable("eot_selected_file_uri", selectedFile);
            showDialog(901, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // The checks run in order: an open drawer closes first, then a back-stack entry pops, then
        // a detail screen opened without a back-stack entry returns to DocumentFragment, and only
        // after that does the default action leave the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() > 0){
            fragmentManager.popBackStack();
        } else if (fragmentManager.findFragmentById(R.id.fl_content) instanceof SharedFileDetailFragment
                || fragmentManager.findFragmentById(R.id.fl_content) instanceof ProcedureDetailFragment){
            // onClickProcedure and onClickSharedFile replace fl_content without addToBackStack, so
            // this branch gives those screens their way back.
            fragmentManager.beginTransaction().replace(R.id.fl_content, new DocumentFragment()).commit();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClickProcedure(ProcedureNode procedureNode) {
        // No back-stack entry is added. onBackPressed sends back from this detail screen to
        // DocumentFragment instead.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment procDetailFragment = ProcedureDetailFragment.newInstance(procedureNode);
        fragmentTransaction.replace(R.id.fl_content, procDetailFragment).commit();
    }

    @Override
    public void onClickSharedFile(Document file) {
        // Like onClickProcedure, this adds no back-stack entry, and onBackPressed maps back from
        // it to DocumentFragment.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment sharedDetailFragment = SharedFileDetailFragment.newInstance(file);
        fragmentTransaction.replace(R.id.fl_content, sharedDetailFragment).commit();
    }

    /**
     * The map fragment, looked up from the layout in onCreate, calls onMapReady when it is ready.
     * The helper's location may be null, which updateLastKnownLocation ignores.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mapFragment.getMapAsync(this);
        Location location = locationHelper.getLocation();
        updateLastKnownLocation(location);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure is only logged, and no retry starts here.
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Asks the helper to connect the API client again after a suspension.
        locationHelper.connectApiClient();
    }

    @Override
    public void onContactSelected(UserInfo contact) {
        // Added to the back stack, so back pops straight to the contact list.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment contactDetailFragment = ContactDetailFragment.newInstance(contact);
        fragmentTransaction.replace(R.id.fl_content, contactDetailFragment).addToBackStack(null).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView, because the drawee views in the layout
        // need it when they are inflated.
        Fresco.initialize(this);
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Applies the font asset to this activity's views.
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "pier-regular.otf", true);

        // ThreeTenABP loads its time-zone data here, before any zone-based date code runs.
        AndroidThreeTen.init(this);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows its open and closed states,
        // and syncState matches the icon to the current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        // The map fragment is declared in the layout, so drawer items can hide or show it before
        // onConnected.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_map);

        // updateLastKnownLocation may set the zone through generalMethods.
        generalMethods = new GeneralMethods(this);
        // A recreated activity restores the location saved by onSaveInstanceState. That entry
        // exists only if the map had loaded, and a missing entry reads as null.
        if (savedInstanceState != null){
            Location location = savedInstanceState.getParcelable("eot_location");
            updateLastKnownLocation(location);
        }
        else {
            // A fresh start gets an empty Location, so showMarker has an object to write the
            // user's own coordinates into.
            lastKnownLocation = new Location("");
        }

        // The permission check runs first. The API client is built only when checkPlayServices
        // reports that Play services are available.
        locationHelper = new LocationHelper(this);
        locationHelper.checkPermission();
        if (locationHelper.checkPlayServices()){
            locationHelper.buildGoogleApiClient();
        }

        hashMapMarker = new HashMap<>();
        customMarker = new CustomMarker(this);

        // LoginData supplies the access token for every Bearer header and the user name shown in
        // the drawer. UserData supplies the profile object.
        loginSession = getSharedPreferences("login", MODE_PRIVATE);
        userLogin = new Gson().fromJson(loginSession.getString("LoginData", ""), UserLogin.class);
        userInfo = new Gson().fromJson(loginSession.getString("UserData", ""), UserInfo.class);

        // Gson's converter turns JSON replies into the model types declared by WebService.
        mWebService = new Retrofit.Builder().baseUrl(Constants.backendUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebService.class);

        fragmentManager = getSupportFragmentManager();
        // The start screen is placed without a back-stack entry.
        fragmentManager.beginTransaction().replace(R.id.fl_content, new HomeFragment()).commit();

        ((TextView)headerView.findViewById(R.id.tv_userName)).setText(userInfo.getFirstName() + " "+ userInfo.getLastName());
        ((TextView)headerView.findViewById(R.id.tv_userEmail)).setText(userLogin.getUserName());

        // Clearing Fresco's caches before the avatar URL is set makes the picture load again, so a
        // changed image under an unchanged URL is not served from cache.
        Fresco.getImagePipeline().clearCaches();
        imageNavAvatar = headerView.findViewById(R.id.image_navAvatar);
        // setRoundAsCircle takes over from the corner radius, so the avatar is drawn as a circle.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(7f);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(roundingParams).build();
        imageNavAvatar.setHierarchy(hierarchy);
        imageNavAvatar.setImageURI(userInfo.getProfilePictureUrl());

        // Built once here and used by date dialog 999, so the chosen date flows into setDate.
        myDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                setDate(year, month, day);
            }
        };

        Intent intent = new Intent();
        intent.setClass(this, SignalRService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binding completes later, in
        // mConnection, so mService is still null when onCreate returns.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);


        // Called on every creation, including recreation after a configuration change.
        generalMethods.notifyLocationSetting();
    }

    /**
     * Dialog 999 is the birth-date picker, seeded from userInfo, or today without a birth date.
     * Dialogs 901 and 902 are created empty, because onPrepareDialog runs on every showDialog and
     * sets their content from that call's arguments.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // With a stored birth date of 15 March 1990, the picker opens at (1990, 2, 15), because
        // Calendar months start at zero.
        if (id == 999){
            Calendar cal = Calendar.getInstance();
            Date birthDate = userInfo.getBirthDate();
            if (birthDate != null) {
                cal.setTime(birthDate);
            }
            return new DatePickerDialog(this, myDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        else if (id == 901) {
            // The builder's dialog has no content yet. onPrepareDialog fills it with
            // setContentView.
            return  new AlertDialog.Builder(this).create();
        }
        else if (id == 902) {
            return new AlertDialog.Builder(this).create();
        }
        // Any other id produces no dialog.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true shows the menu, and onPrepareOptionsMenu then hides its listed items.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unbinds unconditionally, matching the bindService call that every onCreate makes.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onHomeDocumentSelected(Document file) {
        // Unlike onClickSharedFile, this adds a back-stack entry, so back pops directly to the
        // home list.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment sharedDetailFragment = SharedFileDetailFragment.newInstance(file);
        fragmentTransaction.replace(R.id.fl_content, sharedDetailFragment).addToBackStack(null).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored so that showMarker can add markers and onSaveInstanceState knows to save the
        // location.
        map = googleMap;
        // The camera starts at the current latitude and longitude, at zoom 13. These are the field
        // defaults unless a location arrived earlier.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(13)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The map is hidden as soon as it is ready and appears only through the Map drawer item.
        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // setMyLocationEnabled requires the fine-location permission, so it is turned on only when
        // that check passes.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            map.setMyLocationEnabled(true);
        }
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info-window frame, and getInfoContents supplies
                // what goes inside it.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // This view shows the marker title and the multi-line snippet built in showMarker.
                View v = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
                ((TextView) v.findViewById(R.id.text_mapContent_fullName)).setText(marker.getTitle());
                ((TextView)v.findViewById(R.id.text_mapContent_snippet)).setText(marker.getSnippet());
                return v;
            }
        });
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The avatar reloads on every selection, so a picture changed elsewhere appears the next
        // time the drawer is used.
        imageNavAvatar.setImageURI(userInfo.getProfilePictureUrl());
        //Checking for fragment change using the id of the menu items and replacing the container with that fragment class
        int id = item.getItemId();
        // A map that was added is hidden before the item is handled, so only the Map item shows it
        // again.
        if (mapFragment.isAdded()) {
            fragmentManager.beginTransaction().hide(mapFragment).commit();
        }
        switch (id) {
            case R.id.nav_contact:
                // Each screen item switches its icon to the active version, and the new screen
                // replaces fl_content without a back-stack entry.
                item.setIcon(R.drawable.icon_contacts_active);
                fragmentManager.beginTransaction().replace(R.id.fl_content, new ContactFragment()).commit();
                break;
            case R.id.nav_home:
                item.setIcon(R.drawable.icon_home_active);
                // The home screen is the only one given a tag, HOME_FRAGMENT, so it can be found
                // by findFragmentByTag.
                fragmentManager.beginTransaction().replace(R.id.fl_content, new HomeFragment(), "HOME_FRAGMENT").commit();
                break;
            case R.id.nav_document:
                item.setIcon(R.drawable.icon_docs_active);
                fragmentManager.beginTransaction().replace(R.id.fl_content, new DocumentFragment()).commit();
                break;
            case R.id.nav_empService:
                item.setIcon(R.drawable.icon_chat_active);
                fragmentManager.beginTransaction().replace(R.id.fl_content, new EmployeeServiceFragment()).commit();
                break;
            case R.id.nav_profile:
                item.setIcon(R.drawable.icon_profile_active);
                fragmentManager.beginTransaction().replace(R.id.fl_content, new ProfileFragment()).commit();
                break;
            case R.id.nav_map:
                // Without the permission, this tap only requests it, with code 1.
                // onRequestPermissionsResult just forwards that code to the location helper, and
                // the map is shown on a later selection once the permission is granted.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                else {
                    // The title changes and the default menu group is hidden, so the map gets a
                    // bare toolbar.
                    setTitle("Map");
                    toolbar.getMenu().setGroupVisible(Menu.NONE, false);
                    // A map fragment that is not attached is added into fl_content, and one
                    // already attached is only shown again.
                    if (!mapFragment.isAdded()) {
                        fragmentManager.beginTransaction().add(R.id.fl_content, mapFragment).commit();
                    } else {
                        fragmentManager.beginTransaction().show(mapFragment).commit();
                    }
                }
                break;
            case R.id.nav_logout:
                // clickLogout finishes the activity, but the drawer close below still runs.
                clickLogout();
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true displays the item as selected in the drawer.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_editProfile) {
            // The editor goes on the back stack, so back returns to the screen it replaced.
            fragmentManager.beginTransaction().replace(R.id.fl_content, new EditProfileFragment()).addToBackStack(null).commit();
        }
        else if (id == R.id.action_editProfileDone){
            // updateProfileData must run before sendDataChange, because sendDataChange serializes
            // userInfo as it stands at that moment.
            EditProfileFragment fragment = (EditProfileFragment)getSupportFragmentManager().findFragmentById(R.id.fl_content);
            fragment.updateProfileData();
            sendDataChange();
        }
        else if (id == R.id.action_profileSettings){
            fragmentManager.beginTransaction().replace(R.id.fl_content, new ProfileSettingsFragment())
                    .addToBackStack(null).commit();
        }
        else {
            // Unknown ids fall through to the default handling; only ids handled here return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, final Bundle args) {
        // Runs on every showDialog(901), so the layout is inflated again for the current Bundle.
        // The property labels and spinners are hidden because an upload needs only the file name.
        if (id == 901){
            View scrollView = getLayoutInflater().inflate(R.layout.spinner_file_properties, null);
            TextView textSelectedFile;
            ((TextView)scrollView.findViewById(R.id.text_dialog_title)).setText("Upload File");
            scrollView.findViewById(R.id.text_editFile_permission).setVisibility(View.GONE);
            scrollView.findViewById(R.id.text_editFile_type).setVisibility(View.GONE);
            scrollView.findViewById(R.id.spinnerFP_isPrivate).setVisibility(View.GONE);
            scrollView.findViewById(R.id.spinnerFP_isCompanyProcedure).setVisibility(View.GONE);
            View ok = scrollView.findViewById(R.id.button_dialog_ok);
            View cancel = scrollView.findViewById(R.id.button_dialog_cancel);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URI comes from the Bundle of this particular showDialog call, where
                    // onActivityResult placed it.
                    uploadFile(args.getParcelable("eot_selected_file_uri"));
                    dialog.cancel();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            textSelectedFile = scrollView.findViewById(R.id.text_selectedFile);
            // FileUtils resolves a display name from the same URI for the label.
            textSelectedFile.setText(FileUtils.getFileName(this, args.getParcelable("eot_selected_file_uri")));
            dialog.setContentView(scrollView);
        }
        else if (id == 902){
            View scrollView = getLayoutInflater().inflate(R.layout.spinner_file_properties, null);
            // permission is used directly as a spinner position, so a value of 2 selects the third
            // entry of file_properties_isPrivate. The OK handler sends the chosen position back
            // the same way.
            final int permission = args.getInt("eot_selected_file_permission");
            final boolean isCompanyProcedure = args.getBoolean("eot_selected_file_type");
            ((TextView)scrollView.findViewById(R.id.text_dialog_title)).setText("Edit Property");
            TextView textSelectedFile = scrollView.findViewById(R.id.text_selectedFile);
            final Spinner spinnerIsPrivate = scrollView.findViewById(R.id.spinnerFP_isPrivate);
            final Spinner spinnerIsProcedure = scrollView.findViewById(R.id.spinnerFP_isCompanyProcedure);
            ArrayAdapter<String> adapterPrivate = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.file_properties_isPrivate));
            adapterPrivate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerIsPrivate.setAdapter(adapterPrivate);
            spinnerIsPrivate.setSelection(permission);
            ArrayAdapter<String> adapterProcedure = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.file_properties_isProcedure));
            adapterProcedure.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerIsProcedure.setAdapter(adapterProcedure);
            // isCompanyProcedure maps to the second entry of file_properties_isProcedure when true
            // and the first when false. The OK handler below reads it back the same way.
            spinnerIsProcedure.setSelection(isCompanyProcedure ? 1 : 0);

            // The file name and id come from the same Bundle, and the id is read only when OK is
            // pressed.
            textSelectedFile.setText(args.getString("eot_selected_file_name"));
            scrollView.findViewById(R.id.button_dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int permission = spinnerIsPrivate.getSelectedItemPosition();
                    boolean isCompanyProcedure = spinnerIsProcedure.getSelectedItemPosition() == 1;
                    // changeFileProperties removes this dialog before cancel runs, and its request
                    // reports back only through a toast.
                    changeFileProperties(args.getString("eot_selected_file_id"), isCompanyProcedure, permission);
                    dialog.cancel();
                }
            });
            scrollView.findViewById(R.id.button_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.setContentView(scrollView);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These four items are hidden every time the menu is prepared, whatever fragment is
        // showing.
        menu.findItem(R.id.action_editProfile).setVisible(false);
        menu.findItem(R.id.action_editProfileDone).setVisible(false);
        menu.findItem(R.id.action_profileSettings).setVisible(false);
        menu.findItem(R.id.action_searchContact).setVisible(false);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 comes from the Map drawer item, and nothing beyond the forwarding below is
            // done for it.
            case 1:
                break;
            case 200:
                // The rationale message appears only for a denial on API 23 and above when the
                // system says to show one. An empty result array fails the length check and so
                // falls to the else branch.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            generalMethods.showMessageOKCancel("You need to allow access to write external storage");
                        }
                    }
                } else {
                    // Reached when storage access is granted, or when the result array is empty,
                    // and reloads the drawer avatar.
                    imageNavAvatar.setImageURI(userInfo.getProfilePictureUrl());
                }
                break;
            default:
                // Any other request code returns here and never reaches the location helper.
                return;
        }
        // Codes 1 and 200 are both forwarded to the location helper after their own handling.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play services availability is checked again each time the screen comes back to the
        // foreground.
        locationHelper.checkPlayServices();
        // mService is null until the first binding completes. After that, the service's link to
        // this activity is restored whenever the service reports none.
        if (mService != null && mService.getActivity() == null){
            mService.setActivity(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The location is saved only after the map has loaded, and onCreate restores it through
        // updateLastKnownLocation.
        if (map != null){
            outState.putParcelable("eot_location", lastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes the list to whatever fragment is in fl_content when the reply arrives. If another
     * screen is showing by then, the cast throws and the exception is only logged.
     */
    public void retrieveContacts() {
        mWebService.getContacts("Bearer "+ userLogin.getAccess_token()).enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(HomeActivity.this, "Connection failed - Cannot get contacts",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                try {
                    ContactFragment contactFragment = (ContactFragment) fragmentManager.findFragmentById(R.id.fl_content);
                    contactFragment.addContactsList(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The reply goes to the DocumentFragment in fl_content at that moment. If another screen has
     * replaced it, the cast fails and the catch shows a toast instead.
     */
    public void retrieveProcedures() {
        mWebService.getProcedures("Bearer "+ userLogin.getAccess_token()).enqueue(new Callback<List<Document>>() {
            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(HomeActivity.this, "Connection failed - Cannot get procedure files",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                try {
                    DocumentFragment docFragment = (DocumentFragment) fragmentManager.findFragmentById(R.id.fl_content);
                    docFragment.addProcedures(response.body());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Something went wrong while retrieving procedure files",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * isHome chooses the receiver: HomeFragment's file list or DocumentFragment's shared-file
     * list, each looked up in fl_content when the reply arrives.
     */
    public void retrieveSharedFiles(final boolean isHome) {
        mWebService.getSharedFiles("Bearer "+ userLogin.getAccess_token()).enqueue(new Callback<List<Document>>() {
            @Override
            public void onFailure(Call<List<Document>> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(HomeActivity.this, "Connection failed - Cannot get shared files",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<List<Document>> call, Response<List<Document>> response) {
                try {
                    if (isHome) {
                        HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.fl_content);
                        homeFragment.addFiles(response.body());
                    }
                    else {
                        DocumentFragment docFragment = (DocumentFragment) fragmentManager.findFragmentById(R.id.fl_content);
                        docFragment.addSharedFiles(response.body());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, "Something went wrong while retrieving shared files",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Once this is set, showMarker starts drawing positions and updateLastKnownLocation stops
     * calling setZone.
     */
    public void setTimeFormatter(CustomTimeFormatter timeFormatter){
        this.timeFormatter = timeFormatter;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setToolbarVisibility(int visibility){
        toolbar.setVisibility(visibility);
    }

    public void showMarker(UserPosition userPosition) {
        // A position that arrives before both the map and the time formatter exist is dropped, not
        // queued.
        if (map != null && timeFormatter != null) {
            String userName = userPosition.getUserName();
            // The user's existing marker is removed from the map and from hashMapMarker before the
            // new one is added.
            if (hashMapMarker.containsKey(userName)) {
                hashMapMarker.get(userName).remove();
                hashMapMarker.remove(userName);
            }
            double lat = userPosition.getLatitude(), lng = userPosition.getLongitude();
            // The signed-in user's own position also updates the stored coordinates, so
            // onSaveInstanceState saves that position.
            if (userName.equals(userInfo.getUserName())) {
                latitude = lat;
                longitude = lng;
                lastKnownLocation.setLatitude(lat);
                lastKnownLocation.setLongitude(lng);
            }
            // The snippet puts the formatted time, a blank line and the address on separate lines,
            // and the custom info contents view shows them.
            String snippet = "Last tracked: " + timeFormatter.parse(userPosition.getDateTimeStr())
                    + "\n\n" + userPosition.getAddress();
            // Every marker gets zIndex 0. CustomMarker builds the icon bitmap from the user's
            // picture URL and active flag.
            Marker marker = map.addMarker(
                    new MarkerOptions()
                            .title(userPosition.getFullName())
                            .position(new LatLng(lat, lng))
                            .snippet(snippet)
                            .zIndex(0)
                            .icon(BitmapDescriptorFactory.fromBitmap(customMarker.getMarker(userPosition.getProfilePictureUrl(), userPosition.isActive())))
            );
            // Stored under the user name so the next position for this user can replace the
            // marker.
            hashMapMarker.put(userName, marker);
        }
    }

    /**
     * The toast shows the HTTP status code and the response body, whatever the status.
     * changeAvatar then reloads the avatars.
     */
    public void uploadProfilePicture(File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("fieldNameHere", file.getName(), requestFile);
        mWebService.uploadProfilePicture("Bearer "+ userLogin.getAccess_token(), body).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(HomeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Toast.makeText(HomeActivity.this, response.code()+" "+response.body(), Toast.LENGTH_LONG).show();
                // Cleared so that changeAvatar loads the picture again even if its URL has not
                // changed.
                Fresco.getImagePipeline().clearCaches();
                changeAvatar();
            }
        });
    }

}
