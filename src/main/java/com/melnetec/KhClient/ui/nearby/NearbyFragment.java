/*
 * Shows a Google Map of nearby drop-off sites and a detail panel for one selected site. When Play
 * Services is present, onCreateView asks for location permission and builds a location API client.
 * Its onConnected callback requests the map, and onMapReady centres the camera on the device (or a
 * fixed fallback) and installs a camera-idle listener. Each idle that lands far enough from the
 * last fetch centre calls findSitesByGPS, whose reply redraws every marker, highlights the first
 * site and fills the panel through showDroppointDetail. Marker taps, panel taps and a site picked
 * in the search screen move the camera with the idle listener detached and reset
 * mCameraLastLatLng, so those moves are not taken as a pan.
 */
package com.melnetec.KhClient.ui.nearby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.melnetec.KhClient.R;
import com.melnetec.KhClient.base.BaseFragment;
import com.melnetec.KhClient.model.Request.ReqFineSitesByGPS;
import com.melnetec.KhClient.model.Response.RspDroppoint;
import com.melnetec.KhClient.model.Response.RspFindSites;
import com.melnetec.KhClient.network.ProgressSubscriber;
import com.melnetec.KhClient.network.RequestDataEntity;
import com.melnetec.KhClient.network.ResponseEntity;
import com.melnetec.KhClient.network.SubscriberOnNextListener;
import com.melnetec.KhClient.util.BitmapUtil;
import com.melnetec.KhClient.util.DialogUtils;
import com.melnetec.KhClient.util.StringFormatUtils;
import com.melnetec.KhClient.util.ToastUtils;
import com.melnetec.KhClient.widget.MapDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Response;

/**
 * The fragment is the callback target for the map, its markers and clicks, and the API client; the
 * fields below carry the state these callbacks share.
 */
public class NearbyFragment extends BaseFragment implements OnMapReadyCallback,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener{
    /**
     * Bundle keys written by onSaveInstanceState and read back at the top of onCreateView.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    /**
     * Threshold for the idle listener's scaled distance; the traced example at that listener shows
     * what it amounts to.
     */
    private static final int FIND_GPS_REQUEST_DISTANCE= 1000;
    /**
     * Zoom used when centring on the device or on a searched site; INI_ZOOM is the wider zoom for
     * the fallback position.
     */
    private static final int DEFAULT_ZOOM = 17;
    private static final int INI_ZOOM = 14;

    /**
     * Request code for CALL_PHONE, which is asked through the activity rather than this fragment.
     */
    private static final int PERMISSIONS_REQUEST_ACTION_CALL = 400;
    /**
     * Request code for the fine and coarse location pair asked by this fragment and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Sent unchanged as the radius field of every site query.
     */
    private static final int FIND_SITES_BY_GPS_RADIUS = 4;
    private View view;
    private Activity activity;
    private MapDialog mMapDialog;

    /**
     * Marker that currently carries the extended icon; onMarkerClick turns it back to the plain
     * icon before highlighting another, and an empty reply clears it.
     */
    private Marker preMarker;
    private TextView titleTv;
    private TextView mExpressPlaceCityTv,mExpressPlaceNameTv,mExpressPlaceDistanceTv,mExpressPlacePhoneTv;
    private TextView mExpressPlaceLocationTv;
    private Button mExpressPlaceCodeBtn;
    private ImageView mLocationIv,directionBtn,mExpressPlaceCallBtn;
    private LinearLayout mExpressPlaceInfoLayout,searchBoxll,mExpressPlaceChild3InfoLL;
    private RelativeLayout googleplaytipsRL,mExpressPlaceLocationRl;

    private SupportMapFragment mMapFragment;
    private AlertDialog dialog;

    /**
     * Site now shown in the panel; it outlives the view, so onCreateView can refill the panel when
     * the view is rebuilt.
     */
    private RspDroppoint mDroppoint;
    /**
     * Sites from the last non-empty reply, in reply order; onMarkerClick matches marker titles
     * against their siteCode.
     */
    private ArrayList<RspDroppoint> mExpressPlaceList = new ArrayList<RspDroppoint>();

    /**
     * Last device fix; while it is null the panel shows a distance of 0.00.
     */
    private Location mLocation;
    private CameraPosition mCameraPosition;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mGoogleMap;
    private GoogleMap.OnCameraIdleListener mCameraIdleListener;
    /**
     * Centre of the last fetch. Starting at (0,0) makes the first idle at any real place far
     * enough away to fetch.
     */
    private LatLng mCameraLastLatLng = new LatLng(0, 0);
    /**
     * True once both location permissions are held; every location lookup and the my-location
     * layer depend on it.
     */
    private boolean mLocationPermissionGranted = false;
    private boolean mLocationShowed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores what onSaveInstanceState stored; it is only present when the map existed at
        // save time.
        if (savedInstanceState != null) {
            mLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        view = inflater.inflate(R.layout.fragment_nearby,null);
        // A new view holds a new map fragment, which onConnected asks for its map.
        mMapFragment = null;
        activity = getActivity();
        titleTv = view.findViewById(R.id.title_name_tv);
        titleTv.setText(getResources().getText(R.string.Nearby_title));

        // Without Play Services only the tips layout is shown; no client, map or listener is set
        // up, so the screen stays static.
        int GooglePlayServiceStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if(GooglePlayServiceStatus != ConnectionResult.SUCCESS){
            googleplaytipsRL = view.findViewById(R.id.express_place_googleplaytips_ll);
            googleplaytipsRL.setVisibility(View.VISIBLE);
        }else{
            // Both permissions are required here. Otherwise the fragment requests them, and the
            // flag stays false until onRequestPermissionsResult sees both granted.
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    &&  ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            } else {
                String[] permissionsArray = {android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permissionsArray, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

            searchBoxll= view.findViewById(R.id.search_box_ll);
            mExpressPlaceInfoLayout = view.findViewById(R.id.express_place_info_layout);
            mExpressPlaceCodeBtn = view.findViewById(R.id.express_place_sitecode_btn);
            mExpressPlaceNameTv = view.findViewById(R.id.express_place_sitename_tv);
            mExpressPlaceCityTv = view.findViewById(R.id.express_place_city_tv);
            mExpressPlacePhoneTv = view.findViewById(R.id.express_place_phone_tv);
            mExpressPlaceDistanceTv = view.findViewById(R.id.express_place_distance_tv);
            mExpressPlaceCallBtn = view.findViewById(R.id.phone_btn);
            mLocationIv = view.findViewById(R.id.mylocation_button);
            mExpressPlaceLocationTv = view.findViewById(R.id.express_place_location_tv);
            directionBtn = view.findViewById(R.id.direction_btn);
            mExpressPlaceLocationRl = view.findViewById(R.id.express_place_location_rl);


            // The client connects asynchronously, and the map is only requested in onConnected, so
            // nothing is drawn until the connection succeeds.
            buildGoolgleApiClient();
            searchBoxll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 20008 is matched in onActivityResult, which reads the chosen
                    // site from the result.
                    Intent intent = new Intent(activity,FindSiteActivity.class);
                    startActivityForResult(intent,20008);
                    activity.overridePendingTransition(R.anim.fade,R.anim.hide);
                }
            });

            mLocationIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the first centring, this shows a toast when no fix exists instead of
                    // moving to a fallback.
                    getDeviceLocation();
                }
            });

            // When the fragment instance survives but its view is rebuilt, the last shown site is
            // put back into the new panel.
            if(mDroppoint != null) {
                showDroppointDetail(mDroppoint);
                if (mLocationShowed) {
                    mLocationShowed = true;
                }
            }

            mExpressPlaceInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Does nothing until a marker has been highlighted and the map is ready.
                  if(preMarker != null){
                      if(mGoogleMap != null) {
                          mGoogleMap.setOnCameraIdleListener(null);
                          // Same as a marker tap: the camera is recentred on the selected marker,
                          // which becomes the fetch centre, so the idle that follows keeps it.
                          mCameraLastLatLng = preMarker.getPosition();
                          mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(preMarker.getPosition().latitude,preMarker.getPosition().longitude)));
                          mGoogleMap.setOnCameraIdleListener(mCameraIdleListener);
                      }
                  }
                }
            });

        }

        return view;
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoolgleApiClient() {
        // Built once per fragment instance; later connects and disconnects happen in onResume and
        // onPause.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Camera position and location are stored only when a map exists.
        if (mGoogleMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mGoogleMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The fragment handles map and marker taps; returning true from onMarkerClick keeps the
        // map's default tap handling from running.
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.getUiSettings().setCompassEnabled(false);//hide compass

        // Applied here as well because permission may have been granted before the map existed,
        // when updateLocationUI returned early.
        updateLocationUI();

        // Kept in a field so programmatic camera moves can detach and reattach the same listener.
        mCameraIdleListener = new GoogleMap.OnCameraIdleListener() {


            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
                // For example, last centre (11.5797, 104.7501) and target (11.5900, 104.7501)
                // differ by 0.0103 degree of latitude; scaled and measured, then multiplied back,
                // that is about 1140, which is above 1000, so a fetch starts.
                int cameraDistance = (int) Math.floor(getLocationMarkerDistance(mCameraLastLatLng.latitude,mCameraLastLatLng.longitude,cameraPosition.target.latitude,cameraPosition.target.longitude) * 1000000);
                if(cameraDistance > FIND_GPS_REQUEST_DISTANCE) {
                    findSitesByGPS(cameraPosition.target.latitude,cameraPosition.target.longitude);
                    // The panel shows the first entry of mExpressPlaceList as it stands after the
                    // call; the reply's onNext also shows its own first site.
                    if(mExpressPlaceList.size() >0) {
                        showDroppointDetail(mExpressPlaceList.get(0));

                    }
                    // The centre moves only when a fetch is issued, so several small pans add up
                    // until one lands more than the threshold from the last fetch.
                    mCameraLastLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        };

        mGoogleMap.setOnCameraIdleListener(mCameraIdleListener);
        // With permission and a connection, this move ends in an idle far from (0,0), which
        // triggers the first fetch.
        getDeviceLocationOnce();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The map is requested only after the API client connects. Since onPause disconnects and
        // onResume reconnects, this callback can run many times; the null check limits getMapAsync
        // to one call for each view (onCreateView clears it) or permission grant.
        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
            mMapFragment.getMapAsync(this);
        }
    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // Returns before the map is ready; onMapReady calls this again.
        if (mGoogleMap == null) {
            return;
        }
        if (mLocationPermissionGranted) {
            // It returns only when both are denied, so either permission is enough for the
            // my-location layer.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mGoogleMap.setMyLocationEnabled(true);
            // The built-in button stays hidden because mLocationIv does the same through
            // getDeviceLocation.
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        } else {
            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Dropping the fix makes later panel distances show 0.00.
            mLocation = null;
        }
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        if (mLocationPermissionGranted) {
            // Does nothing while disconnected, for example between onPause and the reconnect in
            // onResume.
            if(mGoogleApiClient.isConnected()) {
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Reads the last cached fix without asking for a new one, so it can be null.
                mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLocation != null) {
                    // The move ends in a camera idle, which fetches sites if the new centre is
                    // beyond the threshold from the last fetch.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(),
                            mLocation.getLongitude()), DEFAULT_ZOOM));
                } else {
                    ToastUtils.ToastShortCenter(activity, getResources().getString(R.string.Can_not_get_location));
                }
            }
        }
    }
    /**
     * Runs from onMapReady and differs from getDeviceLocation only when no fix exists: it moves to
     * a fixed position at INI_ZOOM instead of showing a toast, so the first view still has a
     * centre to fetch around.
     */
    private void getDeviceLocationOnce() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        if (mLocationPermissionGranted) {
            if(mGoogleApiClient.isConnected()) {
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLocation != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLocation.getLatitude(),
                            mLocation.getLongitude()), DEFAULT_ZOOM));
                } else {
                    //kh 柬埔寨 金边
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(11.5796669, 104.7500992), INI_ZOOM));

                }
            }
        }
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Linear search by title against siteCode. A marker whose title matches no listed site,
        // such as the one added for a search pick before its reply arrives, gets no reaction.
        for (int i = 0; i < mExpressPlaceList.size(); i++) {
            RspDroppoint droppoint = mExpressPlaceList.get(i);
            if (marker.getTitle().equals(droppoint.siteCode)) {
                //还原preMarker
                if (preMarker != null) {
                    // A new bitmap is rendered from the plain layout to undo the previous
                    // highlight.
                    View extendLocationMarker = LayoutInflater.from(activity).inflate(R.layout.location_marker_layout, null, false);
                    Bitmap bitmap = BitmapUtil.getBitmapForView(extendLocationMarker);
                    preMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }

                View extendLocationMarker = LayoutInflater.from(activity).inflate(R.layout.location_marker_extend_layout, null, false);
                Bitmap bitmap = BitmapUtil.getBitmapForView(extendLocationMarker);
                // The extended layout marks the tapped marker as selected.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                showDroppointDetail(droppoint);
                mGoogleMap.setOnCameraIdleListener(null);
                // The idle of this move comes after the listener is back, so the marker counts as
                // the fetch centre: that idle keeps the markers and the panel of the tapped site.
                mCameraLastLatLng = marker.getPosition();
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)));
                mGoogleMap.setOnCameraIdleListener(mCameraIdleListener);
                preMarker = marker;
                break;
            }
        }
        // Returns true even when no site matched, so the map never runs its default tap handling
        // (centring and info window).
        return true;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onPause() {
        // Disconnecting here means the reconnect in onResume fires onConnected again.
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()){
            // The reconnect reaches onConnected, which requests the map only if mMapFragment was
            // cleared.
            mGoogleApiClient.connect();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions, grantResults);
        // Only the location request is handled here; the call-permission request goes through the
        // activity.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Set before either branch so updateLocationUI and getDeviceLocationOnce can
                    // use it when onMapReady runs again after reconnecting.
                    mLocationPermissionGranted = true;
                    if (mGoogleApiClient.isConnected()) {
                        // If the map is not ready yet, updateLocationUI returns early and
                        // onMapReady applies it later.
                        updateLocationUI();
                        getDeviceLocation();
                    } else {
                        // The permission dialog paused the screen, which disconnected the client:
                        // once it reconnects, the map is asked for again and shows the location.
                        mMapFragment = null;
                    }
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the map as it is.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case 20008:{
                    // The search screen returns the site under "droppoint"; its latitude and
                    // longitude are parsed with Double.valueOf wherever they are used.
                    RspDroppoint droppoint = (RspDroppoint)data.getSerializableExtra("droppoint");
                    View extendLocationMarker = LayoutInflater.from(activity).inflate(R.layout.location_marker_extend_layout, null, false);
                    Bitmap bitmap = BitmapUtil.getBitmapForView(extendLocationMarker);
                    MarkerOptions markerOptions = new MarkerOptions().position( new LatLng(Double.valueOf(droppoint.latitude), Double.valueOf( droppoint.longitude))).icon( BitmapDescriptorFactory.fromBitmap(bitmap)).title(droppoint.siteCode);
                    // Temporary marker with the extended icon. A non-empty reply from the fetch
                    // below clears the map, redraws all markers and highlights its own first site
                    // in place of this one.
                    mGoogleMap.addMarker(markerOptions);
                    mGoogleMap.setOnCameraIdleListener(null);
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf( droppoint.latitude),Double.valueOf(droppoint.longitude)), DEFAULT_ZOOM));
                    mGoogleMap.setOnCameraIdleListener(mCameraIdleListener);
                    showDroppointDetail(droppoint);
                    // The fetch starts here directly. Because mCameraLastLatLng is set to this
                    // site next, the idle from this move measures zero and does not fetch again.
                    findSitesByGPS(Double.valueOf( droppoint.latitude),Double.valueOf(droppoint.longitude));
                    mCameraLastLatLng = new LatLng(Double.valueOf( droppoint.latitude),Double.valueOf(droppoint.longitude));
                }break;
            }
        }
    }

    //**********************************************************************************************

    private void findSitesByGPS(double latitude, double longitude) {
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<Response<ResponseEntity>>() {
            @Override
            public void onNext(Response<ResponseEntity> responseEntity) {
                RspFindSites rspFindSites = ResponseEntity.fromJson(responseEntity, RspFindSites.class);
                // A null or empty site list takes the else branch, which empties the map and hides
                // the panel.
                if(rspFindSites.Droppoints != null && rspFindSites.Droppoints.size() > 0) {
                    mExpressPlaceList.clear();
                    mExpressPlaceList.addAll(rspFindSites.Droppoints);
                    // Clearing removes every marker, including a search pick, before the list is
                    // redrawn.
                    mGoogleMap.clear();
                    for (int i = 0; i < mExpressPlaceList.size(); i++) {
                        RspDroppoint droppoint = mExpressPlaceList.get(i);

                        // The first site gets the extended icon and becomes preMarker, so the next
                        // marker tap turns it back to plain.
                        if(i==0){
                            //初始居中点位
                            View extendLocationMarker = LayoutInflater.from(activity).inflate(R.layout.location_marker_extend_layout, null, false);
                            Bitmap bitmap = BitmapUtil.getBitmapForView(extendLocationMarker);

                            preMarker = mGoogleMap.addMarker(new MarkerOptions()
                                    .position( new LatLng(Double.valueOf( droppoint.latitude), Double.valueOf(droppoint.longitude)))
                                    .icon( BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .title(droppoint.siteCode));

                            showDroppointDetail(droppoint);

                        }else {

                            View locationMarker = LayoutInflater.from(activity).inflate(R.layout.location_marker_layout, null, false);
                            Bitmap bitmap = BitmapUtil.getBitmapForView(locationMarker);

                            mGoogleMap.addMarker(new MarkerOptions()
                                    .position( new LatLng(Double.valueOf( droppoint.latitude), Double.valueOf(droppoint.longitude)))
                                    .icon( BitmapDescriptorFactory.fromBitmap(bitmap))
                                    .title(droppoint.siteCode));
                        }

                    }
                }else{
                    // mDroppoint is dropped as well, so a rebuilt view does not show a site that
                    // is no longer on the map.
                    mExpressPlaceList.clear();
                    mGoogleMap.clear();
                    preMarker = null;
                    mDroppoint = null;
                    mExpressPlaceInfoLayout.setVisibility(View.GONE);
                }

            }
        };

        ReqFineSitesByGPS reqFineSitesByGPS = new ReqFineSitesByGPS();
        // The float cast keeps about seven significant digits; near 100 degrees a float steps by
        // about 0.0000076 degree, which is under a metre.
        reqFineSitesByGPS.latitude = (float)latitude;
        reqFineSitesByGPS.longitude = (float)longitude;
        reqFineSitesByGPS.radius = FIND_SITES_BY_GPS_RADIUS;
        // The ProgressSubscriber passes the reply to onNext above.
        String content = new RequestDataEntity((reqFineSitesByGPS)).toString();
        request.findSitesByGPS(content,new ProgressSubscriber(onNextListener, activity));
    }

    /**
     * Divides every coordinate by a million before Location.distanceBetween and returns metres
     * between the scaled points; callers multiply by a million again. Scaled points lie within
     * 0.0002 degree of (0,0), so the result times a million is about 110.6 km per degree of
     * latitude difference and 111.3 km per degree of longitude difference, with no shrinking of
     * longitude by latitude. For example, points 0.01 degree of latitude apart give about 1106.
     */
    public double getLocationMarkerDistance(double lat1, double lng1, double lat2, double lng2)
    {
        double M = 1000000;
        float[] distance = new float[3];
        Location.distanceBetween(lat1/M,lng1/M,lat2/M,lng2/M,distance);
        // Slot 0 holds the distance; the other slots receive bearings.
        return distance[0];
    }

    /**
     * Fills the panel from one site, records it as mDroppoint, and rewires the phone and direction
     * buttons to it. It is called from fetch replies, marker taps, the idle listener, search
     * results and a rebuilt view.
     */
    public void showDroppointDetail(final RspDroppoint droppoint){
        this.mDroppoint = droppoint;
        // A blank address hides both the address line and the direction button; the placeholder
        // text is set but stays hidden.
        if(!StringFormatUtils.isEmpty(droppoint.siteAddr)) {
            mExpressPlaceLocationTv.setText(droppoint.siteAddr);
            mExpressPlaceLocationTv.setVisibility(View.VISIBLE);
            directionBtn.setVisibility(View.VISIBLE);
        }else{
            mExpressPlaceLocationTv.setText(getResources().getString(R.string.Address)+":"+getResources().getString(R.string.None_of_parameter));
            mExpressPlaceLocationTv.setVisibility(View.GONE);
            directionBtn.setVisibility(View.GONE);
        }
        mExpressPlaceInfoLayout.setVisibility(View.VISIBLE);

        mExpressPlaceCodeBtn.setText(droppoint.siteCode);
        if(!StringFormatUtils.isEmpty(droppoint.sitePhone)){
            mExpressPlacePhoneTv.setText(getResources().getString(R.string.Phone_Number)+":"+droppoint.sitePhone);
            // Each call replaces the listener, so the button always acts on the site currently
            // shown.
            mExpressPlaceCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission is asked through the activity, so its result goes to the
                    // activity; a tap made after granting reaches the dialog branch.
                    if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE},PERMISSIONS_REQUEST_ACTION_CALL);
                    }else{
                        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                        // The dialog shows the trimmed number, and confirming dials it at once
                        // with ACTION_CALL.
                        DialogUtils.showCustomOKCancelDialog(dialog, droppoint.sitePhone.trim(), (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ droppoint.sitePhone.trim()));
                                startActivity(intent);
                            }
                        });
                    }
                }
            });
        }else{
            // With no site phone, the button offers a fixed hotline number after confirmation.
            mExpressPlacePhoneTv.setText(getResources().getString(R.string.Telephone) +getResources().getString(R.string.None_of_parameter));
            mExpressPlaceCallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE},PERMISSIONS_REQUEST_ACTION_CALL);
                    }else{
                        dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
                        DialogUtils.showCustomOKCancelDialog(dialog,   (String)getResources().getText(R.string.Dial_Hotline_tips), (String) getResources().getText(R.string.Dial), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:012345678"));
                                // Runtime permissions exist from M onward; below that the call
                                // starts directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CALL_PHONE},0);
                                    } else {
                                        startActivity(intent);
                                    }
                                } else  {
                                    startActivity(intent);
                                }

                            }
                        });
                    }

                }
            });

        }

        mExpressPlaceNameTv.setText(droppoint.siteName);
        mExpressPlaceCityTv.setText(droppoint.city);

        // Two decimals and at least one integer digit, so the value 0 shows as 0.00.
        DecimalFormat decimalFormat= new DecimalFormat("######0.00");
        double distance = 0.00;

        if(mLocation != null) {
            // For example, 0.02 degree of latitude apart gives about 2211 after multiplying and
            // flooring; dividing by 1000 gives 2.211 km, shown as 2.21 KM.
            distance = Math.floor(getLocationMarkerDistance(mLocation.getLatitude(), mLocation.getLongitude(), Double.valueOf( droppoint.latitude), Double.valueOf(droppoint.longitude)) * 1000000) / 1000;
        }

        String distanceText = decimalFormat.format(distance);//format 返回的是字符串
        mExpressPlaceDistanceTv.setText(distanceText + " KM");

        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built for each tap, bound to the site shown when this listener
                // was set.
                mMapDialog = new MapDialog(activity, R.style.DialogStyle, droppoint);
                mMapDialog.show();
            }
        });
    }



}
