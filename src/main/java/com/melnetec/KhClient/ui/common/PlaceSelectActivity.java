/*
 * Shows a map whose centre picks a place, looked up to a street name, and returns that name as the
 * "Place" result when the add button is pressed. onCreate checks Play services and location
 * permissions, then builds and connects a GoogleApiClient; onConnected asks for the map, and
 * onMapReady sets up the location controls, moves the camera to the last known location or a fixed
 * fallback point, and registers a camera idle listener. Each idle stores the camera position and
 * calls getCurrentPlace, which reverse-geocodes it on a background thread. The client is
 * disconnected in onPause and reconnected in onResume.
 */
package com.melnetec.KhClient.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseAppCompatActivity;
import com.melnetec.KhClient.util.ToastUtils;

import java.io.IOException;
import java.util.List;

public class PlaceSelectActivity extends BaseAppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private SupportMapFragment mMapFragment;
    private Button addAdressBtn;
    private GoogleMap mGoogleMap;
    private Activity activity;

    /**
     * Keys under which the camera position and last location are saved across recreation.
     */
    private final static String KEY_CAMERA_POSITION = "camera_position";
    private final static String KEY_LOCATION = "location";
    private GoogleMap.OnCameraIdleListener mOnCameraIdleListener;
    private GoogleApiClient mGoogleApiClient;
    private static final int DEFAULT_ZOOM = 16;
    /**
     * Latest camera position from an idle or from saved state; getCurrentPlace looks up its
     * target, not the device location.
     */
    private CameraPosition mCameraPosition;
    private Location mLocation;
    private Geocoder mGeocoder;
    private TextView placeNameTv;
    /**
     * Last street name found; this is what the add button returns, so it stays empty until a
     * lookup succeeds.
     */
    private String mPlaceName = "";
    private ImageView backIv;
    private TextView titleTv;
    private RelativeLayout googleplaytipsRL;
    /**
     * Set true only once both fine and coarse location are granted; getCurrentPlace does nothing
     * while it is false.
     */
    private boolean mLocationPermissionGranted = false;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState stored; both stay null when the map was never ready
        // before the screen was recreated.
        if (savedInstanceState != null) {
            mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }
        setContentView(R.layout.activity_place_picker);

        activity = this;
        titleTv = findViewById(R.id.title_name_tv);
        titleTv.setText(getResources().getText(R.string.Address));
        backIv = findViewById(R.id.back_btn);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any code other than ConnectionResult.SUCCESS means Play services cannot be used.
        // Only the tips panel is shown and no permission is requested, but the API client is still
        // built below.
        if (apiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS){
            googleplaytipsRL = findViewById(R.id.express_place_googleplaytips_ll) ;
            googleplaytipsRL.setVisibility(View.VISIBLE);
        } else if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both permissions are already held, so no request is made.
            mLocationPermissionGranted = true;
        } else {
            // The answer arrives in onRequestPermissionsResult; meanwhile the client is built and
            // connected without waiting for it.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            }, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        buildGoolgleApiClient();

        placeNameTv = findViewById(R.id.place_name_tv);
        addAdressBtn = findViewById(R.id.add_address_btn);
        addAdressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the last name found, whatever the map shows at the moment of the tap; a
                // lookup still running is not waited for.
                intent.putExtra("Place", mPlaceName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until the map is ready, since the camera position comes from it.
        if (mGoogleMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mGoogleMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // onConnected runs again after each reconnect in onResume; the map is requested only the
        // first time, or again after a permission grant cleared mMapFragment.
        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
            mMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Location controls are turned on only if a permission is already held; the map works
        // without them.
        updateLocationUI();
        mOnCameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Every camera stop stores the new position and starts a lookup for it.
                mCameraPosition = mGoogleMap.getCameraPosition();
                getCurrentPlace();
            }
        };
        mGoogleMap.setOnCameraIdleListener(mOnCameraIdleListener);
        // Stops here only when both permissions are missing; with either one, the camera moves to
        // the device's last location.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getLastLocation can return null, for example when no fix has been made yet; the fallback
        // point is then shown with a toast.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), DEFAULT_ZOOM));
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(11.5796669, 104.7500992), DEFAULT_ZOOM));
            ToastUtils.ToastShortCenter(activity, getResources().getString(R.string.Can_not_get_location));
        }
        // mCameraPosition is null here unless restored from saved state or stored by a camera
        // idle before a late grant; while it is null, getCurrentPlace skips the lookup.
        getCurrentPlace();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Creates the client and the geocoder once each; connect is asynchronous and leads to
     * onConnected.
     */
    protected synchronized void buildGoolgleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(activity);
        }
    }

    private void getCurrentPlace() {
        // Runs only with both permissions granted and a connected client, so nothing is looked up
        // before onConnected or while paused.
        if (mLocationPermissionGranted && mGoogleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCameraPosition != null) {
                // The lookup goes over the network, so it runs off the main thread; only the
                // answer for where the camera still is reaches the screen.
                final CameraPosition position = mCameraPosition;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Asks for at most one address for the camera's target point.
                            final List<Address> addresses = mGeocoder.getFromLocation(position.target.latitude, position.target.longitude, 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (position == mCameraPosition && addresses != null && addresses.size() > 0) {
                                        // The street name of the first address becomes the place
                                        // name.
                                        mPlaceName = addresses.get(0).getThoroughfare();
                                        placeNameTv.setText(mPlaceName);
                                    }
                                }
                            });
                        } catch (IOException e){
                            // A failed lookup is only logged; the previous place name stays on
                            // screen and in mPlaceName.
                            Log.e(PlaceSelectActivity.class.getName(), e.toString());
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Indexes follow the permission array in onCreate: 0 is fine, 1 is coarse. Both must be
                // granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    // The map may have come while the permission was missing: ask for it again on
                    // the next connection, so that it shows and follows the location.
                    mMapFragment = null;
                }
            }
        }
    }

    private void updateLocationUI() {
        // Called from onMapReady; before the map exists there are no controls to set.
        if (mGoogleMap == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            // Turning on the my-location layer needs a location permission, which the check above
            // ensures.
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The client stays connected only while the screen is in the foreground; onResume connects
        // again, which calls onConnected and lets lookups resume.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }
}
