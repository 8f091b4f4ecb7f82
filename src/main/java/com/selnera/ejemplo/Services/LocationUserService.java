/*
 * Tracks the device through the Google Play services fused location provider and notifies the user
 * about nearby monuments. A client binds through LocalBinder and supplies the monument list with
 * setmMonuments. A start command holds a partial wake lock and connects the API client.
 * onConnected then subscribes to updates, and each onLocationChanged filters the list by distance,
 * notifies once per monument and broadcasts the position locally under "send_location". onDestroy
 * disconnects the client and releases the wake lock.
 */
package com.selnera.ejemplo.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selnera.ejemplo.Monument;
import com.selnera.ejemplo.MonumentActivity;
import com.selnera.ejemplo.PrefManager;
import com.selnera.ejemplo.R;
import com.selnera.ejemplo.Utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationUserService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<Status> {

    /**
     * Extra key under which the Location travels on every "send_location" local broadcast.
     */
    public static final String ARG_LOCATION = "location";
    /**
     * Radius in meters, since Location.distanceBetween reports meters; a monument 120 m away
     * qualifies, while one at exactly 150 m does not because the test is strict.
     */
    public static final float MINIMAL_DISTANCE = 150;
    private final IBinder mBinder = new LocalBinder();
    private PowerManager.WakeLock wakeLock;
    private int typeActivity;
    private Context context;
    private PrefManager mPrefManager;
    /**
     * Candidates for the proximity check, supplied by a bound client; while this is null, no
     * monument ever matches.
     */
    private List<Monument> mMonuments;
    /**
     * Monuments already notified by this service instance, so each one alerts at most once until
     * the service is recreated.
     */
    private List<Monument> visitedMonuments;
    private final int NOTIFICATION_ID=1;
    public void setmMonuments(List<Monument> mMonuments) {
        this.mMonuments = mMonuments;
    }

    private boolean isRecording;

    /**
     * Set when connect() is issued so that later start commands do not connect again; it is
     * cleared on failure and in onDestroy.
     */
    private boolean mInProgress;
    private GoogleApiClient gApi;
    private Location mLastLocation;
    private float totalDistance;
    private Boolean servicesAvailable;

    private boolean inProgress;

    public void onResult(@NonNull Status status) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        servicesAvailable = false;
        inProgress = false;
        totalDistance = 0;
        // Availability is checked only once here; if Play services are missing, start commands
        // never connect and onDestroy skips the client teardown.
        servicesAvailable = servicesConnected();
        if (gApi == null)
            buildGoogleApiClient();
        visitedMonuments = new ArrayList<>();
        context=getBaseContext();
        mPrefManager=new PrefManager(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The wake lock is created lazily, reused across start commands, and acquired only when
        // not already held, so repeated starts keep a single hold.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wakelock");


        if (!wakeLock.isHeld())
            wakeLock.acquire();

        // Connecting happens only when Play services are present, the client is not connected and
        // no attempt is pending.
        if (servicesAvailable && !gApi.isConnected() && !mInProgress) {
            if (gApi == null)
                buildGoogleApiClient();
            if (!gApi.isConnected() || !gApi.isConnecting() || !mInProgress) {
                mInProgress = true;
                gApi.connect();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and starts with an empty visitedMonuments.
        return START_STICKY;

    }

    protected void buildGoogleApiClient() {
        gApi = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The next start command tries to connect again.
        mInProgress = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without location permission these calls throw SecurityException, which is caught here,
        // leaving no updates requested and nothing broadcast.
        try {
            // The last known fix may be null; it is broadcast as is, so listeners get a position
            // right after connecting.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(gApi);

            LocationServices.FusedLocationApi.requestLocationUpdates(gApi, createLocationRequest(), this);
            Intent localIntent = new Intent("send_location").putExtra(ARG_LOCATION, mLastLocation);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (SecurityException securityException) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation=location;
        List<Monument> possible=filterMonumentApplicants(mLastLocation,mMonuments);
        for(Monument element:possible){
            // A monument is marked visited only when a notification is actually posted, so with
            // the GPS preference off it can still alert later once the preference is turned on.
            if(!visitedMonuments.contains(element)&&mPrefManager.getGPS()){
                NotificationCompat.Builder notification = buildNotification(element);
                NotificationManager  mNotify = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Using the monument's nuid as the notification id keeps one notification per
                // monument, replacing rather than stacking if it is posted again.
                mNotify.notify(element.getNuid(), notification.build());
                visitedMonuments.add(element);
            }
        }

        Intent localIntent = new Intent("send_location").putExtra(ARG_LOCATION, mLastLocation);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);




    }

    private List<Monument> filterMonumentApplicants(Location position,List<Monument> mMonuments) {
        List<Monument> result=new ArrayList<>();
        // distanceBetween writes the distance into index 0 and bearings into the later slots; only
        // index 0 is read.
        float[] distance=new float[3];
        if(mMonuments!=null)
        for(Monument element:mMonuments){
            Location.distanceBetween(position.getLatitude(),position.getLongitude(),element.getGps().getLat(),element.getGps().getLng(),distance);
            if(distance[0]<MINIMAL_DISTANCE){
               result.add(element);
            }
        }
        return result;

    }

    private NotificationCompat.Builder buildNotification(Monument element ) {

        // Vibration pattern in milliseconds: an initial delay followed by alternating on and off
        // periods.
        long[] vibrate = {0, 100, 500, 100, 500, 100, 500};


        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(this, MonumentActivity.class);
        Bundle bundle=new Bundle();
        // The monument travels as a Serializable extra under "MONUMENT" for MonumentActivity to
        // display.
        bundle.putSerializable("MONUMENT",element);
        resultIntent.putExtras(bundle);
        resultIntent.putExtra("bottom_position", 2);
        // The tab that opens depends on video content: 3 when the monument has YouTube entries,
        // otherwise 2.
        if(element.getYoutube().size()>0)
            resultIntent.putExtra("tab_position",3);
        else
            resultIntent.putExtra("tab_position",2);




        // Using the nuid as the request code gives each monument its own PendingIntent, so
        // FLAG_UPDATE_CURRENT refreshes only that monument's extras instead of overwriting
        // another's.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        element.getNuid(),
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        return new NotificationCompat.Builder(this,GeneralUtils.noticeChannel(this))
                        .setSmallIcon(getNotificationIcon()).setLargeIcon(BitmapFactory.decodeResource(getResources(),element.getImage()))
                        .setContentTitle(element.getName())
                        .setContentText(getResources().getString(R.string.monument_near)+ " " +element.getName())
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(resultPendingIntent).setVibrate(vibrate)
                        .setAutoCancel(true);
    }


    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_logo : R.mipmap.ic_launcher;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other availability code yields false.
     */
    private boolean servicesConnected() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);
        boolean servicesIsValid = false;
        if (resultCode == ConnectionResult.SUCCESS)
            servicesIsValid = true;

        return servicesIsValid;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public Location getLastPoint() {
        return mLastLocation;
    }

    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        // Asks for high-accuracy fixes about every 12 seconds, and accepts them no faster than
        // every 10 seconds.
        mLocationRequest.setInterval(12000);
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    @Override
    public void onDestroy() {
        mInProgress = false;
        if (servicesAvailable && gApi != null) {
            gApi.unregisterConnectionCallbacks(this);
            gApi.unregisterConnectionFailedListener(this);
            gApi.disconnect();
            gApi = null;
        }
        if (wakeLock != null ) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onDestroy();
    }

    /**
     * Lets a client bound in the same process reach the service instance directly, for example to
     * call setmMonuments.
     */
    public class LocalBinder extends Binder {
        public LocationUserService getServerInstance() {
            return LocationUserService.this;
        }
    }
}
