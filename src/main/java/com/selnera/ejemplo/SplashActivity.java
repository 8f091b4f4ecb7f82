/*
 * Runs the launch screen: it shows a full-screen background, waits two seconds, then requests
 * network and boot permissions, and the rest of the flow continues from that result. The
 * permission callback reads the install referrer, refreshes the stored Firebase id, and, when the
 * permissions are granted, registers a network receiver and schedules a periodic upload job. It
 * then opens the upload and language dialogs, or goes straight to the carousel or itinerary
 * screen. Picking a language leads to a social login dialog whose Facebook, Google and skip paths
 * each set up the tutorial tour before leaving. Monuments parsed from a language-specific asset
 * are handed to LocationUserService once it binds, and the service is then started.
 */
package com.selnera.ejemplo;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Services.LocationUserService;
import com.selnera.ejemplo.Services.NetReceiver;
import com.selnera.ejemplo.Services.NetworkManagerJob;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.SpyUtils;
import com.selnera.ejemplo.Utils.SelneRaPlatformRestClientUsage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google connection-failure listener because enableAutoManage in onCreate requires
 * one; the callback is left empty, so a failed Play services connection shows nothing on this
 * screen.
 */
public class SplashActivity extends AppCompatActivity implements
                                        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in activity; onActivityResult compares against it, while
     * Facebook results go through callbackManager whatever their code.
     */
    private static final int RC_SIGN_IN = 300;

    /**
     * Shared by the Facebook login button in askForSocial and by onActivityResult, which must
     * forward each result to it for the Facebook callback to fire.
     */
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Intent to ItineraryActivity built in onCreate and reused by the first-launch and
     * upload-dialog paths; the later-launch paths build their own equivalent intent so they can
     * log 'Open Itinerary' before starting it.
     */
    private Intent mIntent;

    private JobScheduler mJobScheduler;
    private int mLastJobId;

    /**
     * All three are install-time (normal) permissions on Android, so asking for them brings up no
     * prompt; the request still serves as the one way into onRequestPermissionsResult, where the
     * launch flow continues.
     */
    private String[] PERMISSIONSMANDATORY = { android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE};
    /**
     * Request code matched in onRequestPermissionsResult; a result with any other code skips the
     * switch, and only the install-referrer lookup runs.
     */
    private final int PERMISSION_ALL = 1;

    private ImageView imgBackground;
    private GoogleSignInOptions gso;
    /**
     * Filled by loadMonuments and passed to LocationUserService when it binds; entries are only
     * appended here, never cleared.
     */
    private List<Monument> mMonuments;

    private PrefManager prefManager;
    /**
     * Built anew on each permission result and closed inside its own setup callback.
     */
    private InstallReferrerClient mReferrerClient;

    /**
     * Set once the bind completes; mBound mirrors the connection state that mConnection flips.
     */
    private LocationUserService mService;
    /**
     * The same intent is used to bind, start and stop the service, so all three calls address the
     * one LocationUserService component.
     */
    private Intent intentLocationRunning;
    private boolean mBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(this);

        callbackManager = CallbackManager.Factory.create();
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        mMonuments = new ArrayList<>();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved failures to onConnectionFailed; the client must exist before the
        // Google button can build a sign-in intent from it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Applied before setContentView so the layout below inflates in the saved language; until
        // the language has been asked, the device locale stays in effect.
        if (prefManager.hasLanguageAsked())
            setLocale(prefManager.getAppLanguage());

        // Si el SDK es menor 21 no cambiamos la visibilidad de la UI del sistema
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // These layout flags let the content draw behind the status bar, which
                // changeStatusBarColor then makes transparent, so the background image fills the
                // whole screen.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } catch (Exception ignored) {
            }
        }
        changeStatusBarColor();

        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().hide();
            } catch (Exception ignored) {

            }
        }

        setContentView(R.layout.activity_splash);

        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        initImageBackground();

        mIntent = new Intent(SplashActivity.this, ItineraryActivity.class);

        ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.animate();


        intentLocationRunning = new Intent(getApplicationContext(), LocationUserService.class);

        // The delay keeps the splash visible for two seconds before the request; the request's
        // result callback, not this method, drives navigation, and ActivityCompat delivers that
        // callback on every API level.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                ActivityCompat.requestPermissions(SplashActivity.this, PERMISSIONSMANDATORY, PERMISSION_ALL);
            }
        }, 2000);
    }

    // Funcion para cambiar color de barra de estado
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
                // effect; the transparent colour pairs with the fullscreen layout flags set in
                // onCreate.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } catch (Exception ignored) {
            }
        }
    }

    // Funcion para definir la imagen del fondo
    public void initImageBackground() {
        // findViewById returns null only if the layout lacks this id; Picasso resizes the drawable
        // to the screen size and crops it to fill, so the bitmap shown matches the screen rather
        // than the source image.
        if (imgBackground != null) {
            int screenWidth = GeneralUtils.getWidthScreen(this);
            int screenHeight = GeneralUtils.getHeightScreen(this);
            Picasso.with(getApplicationContext())
                    .load(R.drawable.fondo_splash)
                    .centerCrop()
                    .resize(screenWidth, screenHeight)
                    .into(imgBackground);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs on every permission result, ahead of the switch, so the referrer is read whatever
        // the request code or grant outcome; its setup callback arrives asynchronously, possibly
        // after the navigation below has finished this activity.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();

        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Stays null if the remote read fails; the dereference in the next try
                        // then throws into its catch, which stores 'google-play'.
                        ReferrerDetails response = null;
                        try {
                            response = mReferrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Example: a referrer of 'utm_source=partner&utm_medium=banner' stores
                            // 'partner' and shows the toast; a referrer with no utm_source stores
                            // 'google-play' and shows none.
                            Map<String, String> referralParams = getQueryMap(response.getInstallReferrer());

                            prefManager.setSourceReferral(
                                    referralParams.get("utm_source") != null ? referralParams.get("utm_source") : "google-play");
                            if (!prefManager.getSourceReferral().equals("google-play"))
                                Toast.makeText(getBaseContext(), "Esta instalaci\u00f3n ha sido por: "+
                                        prefManager.getSourceReferral(), Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                            // Any failure while parsing, such as a pair with no '=', ends in the
                            // same 'google-play' default.
                            prefManager.setSourceReferral("google-play");
                        }
                        break;
                    // These two outcomes leave whatever source was stored before untouched.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                }
                // The referrer is read once; the binding is let go.
                mReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        switch (requestCode) {
            case PERMISSION_ALL:
                // Only on this granted path are the network receiver and the upload job set up.
                if (GeneralUtils.hasPermissions(this, PERMISSIONSMANDATORY)) {

                    // First launch: a new Firebase storage id is generated first; when neither
                    // upload flag is set the upload dialog opens, and if the language is also
                    // unasked the language dialog opens in the same pass.
                    if (prefManager.isFirstTimeLaunch()) {
                        FirebaseUtils.setFirebaseStorageId(this);
                        if (!prefManager.isUploadEnabled() && !prefManager.hasUploadAsked())
                            askUploadPermission();
                        if (!prefManager.hasLanguageAsked()) {
                            askLanguage();
                        } else if (prefManager.isUploadEnabled() || prefManager.hasUploadAsked()) {
                            // With the upload dialog up, its buttons go on once the user chose.
                            loadMonuments();
                            if (prefManager.getLastTourStep() > 0) {
                                // Si ya llevan un tour empezado mostramos directamente el carrousel
                                Intent continueTour = new Intent(getBaseContext(), CarrouselActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Carrousel", "");
                                startActivity(continueTour);
                                finish();
                            } else {
                                // Unlike the later-launch path, which builds its own intent and
                                // logs 'Open Itinerary', starting mIntent here logs no spy action.
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    } else {
                        // Si el spy ID tiene el formato antiguo lo regeneramos con el nuevo sistema
                        if (FirebaseUtils.checkForOldStorageId(prefManager.getFirebaseId())) {
                            prefManager.setNewSpySystem(false); // El flujo será el default
                            FirebaseUtils.setFirebaseStorageId(this);
                        }
                        // Regenerar el id de firebase si tiene el formato antiguo
                        if (FirebaseUtils.checkForOldTimeStorageId(prefManager.getFirebaseId()))
                            FirebaseUtils.setFirebaseStorageId(this); //Setea firebase id de nuevo
                        // Later launches never ask about uploads; only a missing language choice
                        // holds back navigation.
                        if (!prefManager.hasLanguageAsked()) {
                            askLanguage();
                        } else {
                            loadMonuments();
                            if (prefManager.getLastTourStep() > 0) {
                                // Si ya llevan un tour empezado mostramos directamente el carrousel
                                Intent continueTour = new Intent(getBaseContext(), CarrouselActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Carrousel", "");
                                startActivity(continueTour);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, ItineraryActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Itinerary", "");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    // Cuando nos dan acceso a los permisos cargamos el BroadCast de Red
                    registerNetReceiver();
                    // startActivity and finish() only schedule the switch, so the method still
                    // reaches these two calls on each granted path after navigation has begun.
                    newScheduleJobforUpload();
                } else {
                    // En caso de no aceptar los permisos marcamos el id de firebase con un flag

                    if (prefManager.isFirstTimeLaunch()) {
                        prefManager.setFirebaseId("NOACEPTA"); // Flag por si el sistema de id está mal
                        // Denied first launch: the upload dialog, receiver and job are all
                        // skipped, and the id keeps the flag value set just above, since no
                        // storage id is generated here.
                        if (!prefManager.hasLanguageAsked()) {
                            askLanguage();
                        } else {
                            loadMonuments();
                            if (prefManager.getLastTourStep() > 0) {
                                // Si ya llevan un tour empezado mostramos directamente el carrousel
                                Intent continueTour = new Intent(getBaseContext(), CarrouselActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Carrousel", "");
                                startActivity(continueTour);
                                finish();
                            } else {
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    } else {
                        // Si el spy ID tiene el formato antiguo lo regeneramos con el nuevo sistema
                        if (FirebaseUtils.checkForOldStorageId(prefManager.getFirebaseId())) {
                            prefManager.setNewSpySystem(false); // El flujo será el default
                            // Denied later launches repair old-format ids exactly as the granted
                            // path does; only the receiver and the upload job are left out.
                            FirebaseUtils.setFirebaseStorageId(this);
                        }
                        // Regenerar el id de firebase si tiene el formato antiguo
                        if (FirebaseUtils.checkForOldTimeStorageId(prefManager.getFirebaseId()))
                            FirebaseUtils.setFirebaseStorageId(this); //Setea firebase id de nuevo
                        if (!prefManager.hasLanguageAsked()) {
                            askLanguage();
                        } else {
                            loadMonuments();
                            if (prefManager.getLastTourStep() > 0) {
                                // Si ya llevan un tour empezado mostramos directamente el carrousel
                                Intent continueTour = new Intent(getBaseContext(), CarrouselActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Carrousel", "");
                                startActivity(continueTour);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, ItineraryActivity.class);
                                SpyUtils.saveActionSpy(getApplicationContext(), "Open Itinerary", "");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }

    //Función que inicializa el job
    public void newScheduleJobforUpload(){
        // JobScheduler needs API 21; below it no upload job is scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJobScheduler = (JobScheduler) getSystemService( Context.JOB_SCHEDULER_SERVICE );
            // Se crea el job e lo instancia
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), NetworkManagerJob.class.getName()));
            // Fifteen minutes is the shortest period JobScheduler accepts for periodic jobs on
            // newer API levels, where a shorter request is raised to it.
            builder.setPeriodic(TimeUnit.MINUTES.toMillis(15)); //Se va a realizar cada x minutos
            //Condideraciones adicionales
            builder.setRequiresDeviceIdle(false);
            // Y se le manda la ejecucion de la instancia
            mJobScheduler.schedule( builder.build() );
        }
    }

    public void registerNetReceiver() {
        NetReceiver networkReceiver = new NetReceiver() ;

        // Below API 24 nothing is registered here, so NetReceiver gets no connectivity broadcasts
        // from this method on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The application keeps it: the notices it gives outlive this screen.
            getApplicationContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Opens only on a first launch with neither upload flag set; it can't be dismissed without a
     * button, and both buttons mark the question asked, so it does not appear again. Either button
     * then opens the language dialog if still needed, else ItineraryActivity.
     */
    private void askUploadPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.upload_question));
        builder.setMessage(getString(R.string.upload_explanation));

        builder.setPositiveButton(getString(R.string.upload_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // 'Yes' stores both flags; 'No' below stores only the asked flag, leaving uploads
                // disabled.
                prefManager.setUploadEnabled(true);
                prefManager.setUploadAsked(true);
                if (!prefManager.hasLanguageAsked()) {
                    askLanguage();
                } else {
                    startActivity(mIntent);
                    finish();
                }
            }
        }).setNegativeButton(getString(R.string.upload_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefManager.setUploadAsked(true);
                if (!prefManager.hasLanguageAsked()) {
                    askLanguage();
                } else {
                    startActivity(mIntent);
                    finish();
                }
            }
        });

        builder.create().show();
    }

    // Comprueba si el spy se creó en un día distinto al actual
    private boolean checkSpyifItsOld() {
        boolean spyold = false;
        String spyDate = SpyUtils.getSpyCreationDate(this, GeneralUtils.SPY_FILE);
        // The stored stamp is read as UTC, but both Calendar instances use the device's default
        // zone, so the comparison is made on the local date of that instant.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date spydate = formatter.parse(spyDate);
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(spydate);

            // Example: a stamp at 23:30 UTC yesterday, on a device two hours ahead of UTC, falls
            // on today's local date and returns false; a stamp that fails to parse also returns
            // false.
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                // Mismo día: el spy no se considera antiguo
            } else {
                spyold = true;  // Es diferente la fecha y puede tener datos anteriores
            }
        } catch(ParseException ex) {
            //Spy is Empty or Strange
            ex.printStackTrace();
        }

        return spyold;
    }

    private void askForSocial() {
        // Translucent fullscreen and not cancelable: the user leaves only through one of the three
        // buttons, with a successful Google sign-in also finishing the activity from
        // onActivityResult.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_dialog_social);
        LoginButton loginFacebookButton = (LoginButton) dialog.findViewById(R.id.btnFacebookLogin);
        RelativeLayout btnGoogleLogin = (RelativeLayout) dialog.findViewById(R.id.btnGoogleLogin);
        Button btnContinueLogin = (Button) dialog.findViewById(R.id.btnContinueLogin);

        loginFacebookButton.setReadPermissions("email");
        SelneRaPlatformRestClientUsage restClientUsage = new SelneRaPlatformRestClientUsage();
        // Called once each time the dialog is built, before any button is pressed, with the
        // preferences and resources as its inputs.
        restClientUsage.getPublicTimeline(prefManager, getResources());

        // The callback fires only because onActivityResult forwards results to callbackManager;
        // cancel and error leave the dialog up with nothing logged.
        loginFacebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks the Graph API for the signed-in user's own profile; the fields parameter
                // set below limits the reply to id, name and email, which are read with optString
                // so a missing field gives an empty string rather than an exception.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed profile request answers no object: the login goes on without it.
                        if (object != null) {
                            SpyUtils.saveUserSpyFacebook(getApplicationContext(), object.optString("id"),
                                                                                    object.optString("name"), object.optString("email"));
                            FirebaseUtils.saveDB(getApplicationContext(), "Facebook", object.optString("id", ""),
                                                                                    object.optString("name",""), object.optString("email",""));
                        }
                        // Tutorial setup shared with the Google and skip paths: step 0, visit time
                        // 1 and tour 9998, with the steps file named
                        // '<appName>_steps_<language>_tutorial', so language 'fr' gives
                        // '<appName>_steps_fr_tutorial'.
                        GsonItinerary mData = new GsonItinerary();
                        mData.setStepsFile(getString(R.string.appName)+"_steps_"+prefManager.getAppLanguage()+"_tutorial");
                        prefManager.setLastTourStep(0);
                        prefManager.setVisitTime(1);
                        prefManager.setCurrentTour(9998);
                        SpyUtils.saveActionSpy(getApplicationContext(), "Choose Itinerary "+mData.getTitle(),"");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Open Tutorial", "");
                        Intent i = new Intent(getBaseContext(), CarrouselActivity.class);
                        Bundle bundle = new Bundle();
                        GeneralUtils.addUserInfo(SplashActivity.this, bundle);
                        FirebaseUtils.logEventAnalytics(SplashActivity.this, "login_facebook", bundle);
                        FirebaseUtils.logEventAnalytics(SplashActivity.this, "init_tutorial", bundle);
                        // Dismissing before finish() keeps the dialog window from outliving the
                        // activity that owns it.
                        dialog.dismiss();
                        startActivity(i);
                        finish();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields","id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        btnGoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result returns to onActivityResult under RC_SIGN_IN; the dialog stays open
                // meanwhile.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        btnContinueLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                Bundle bundle;

                // The flag is a string resource compared as text, so only the exact value 'true'
                // picks the tutorial carousel; any other value opens IntroActivity instead.
                if (getString(R.string.itinerary_tutorial).equals("true")) {
                    GsonItinerary mData = new GsonItinerary();
                    mData.setStepsFile(getString(R.string.appName) + "_steps_" + prefManager.getAppLanguage() + "_tutorial");
                    prefManager.setLastTourStep(0);
                    prefManager.setVisitTime(1);
                    prefManager.setCurrentTour(9998);
                    bundle = new Bundle();
                    i = new Intent(getApplicationContext(), CarrouselActivity.class);
                    SpyUtils.saveActionSpy(getApplicationContext(), "Choose Itinerary " + mData.getTitle(), "");
                } else {
                    i = new Intent(getBaseContext(), IntroActivity.class);
                    bundle = new Bundle();
                }

                // Both targets log the same two analytics events, so 'init_tutorial' is sent even
                // when IntroActivity is the one opened.
                GeneralUtils.addUserInfo(SplashActivity.this, bundle);
                FirebaseUtils.logEventAnalytics(SplashActivity.this, "login_skip", bundle);
                FirebaseUtils.logEventAnalytics(SplashActivity.this, "init_tutorial", bundle);
                SpyUtils.saveActionSpy(getApplicationContext(), "Open Tutorial","");
                dialog.dismiss();
                startActivity(i);
                finish();
            }
        });

        dialog.show();

    }

    /**
     * Not cancelable, so the flow waits here until a language is tapped; each tap marks the
     * language as asked, opens the social dialog and loads monuments, even for an entry that
     * matches no case.
     */
    private void askLanguage() {

        // Choices are matched by their display text below, so entries in pref_language_values must
        // equal the case labels exactly; an entry matching none changes neither the locale nor the
        // stored language.
        final String[] items = getResources().getStringArray(R.array.pref_language_values);

        Bundle bundle = new Bundle();
        GeneralUtils.addUserInfo(this, bundle);
        FirebaseUtils.logEventAnalytics(this, "asked_language", bundle);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pref_languaje_select);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (items[item]) {
                    case "English":
                        setLocale("en");
                        prefManager.setAppLanguage("en");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language English","");
                        break;
                    case "Espa\u00f1ol":
                        setLocale("es");
                        prefManager.setAppLanguage("es");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Spanish","");
                        break;
                    case "Fran\u00e7ais":
                        setLocale("fr");
                        prefManager.setAppLanguage("fr");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language French","");
                        break;
                    case "Italiano":
                        setLocale("it");
                        prefManager.setAppLanguage("it");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Italian","");
                        break;
                    case "Portugu\u00eas":
                        setLocale("pt");
                        prefManager.setAppLanguage("pt");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Portuguese","");
                        break;
                    case "Deutsch":
                        setLocale("de");
                        prefManager.setAppLanguage("de");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Deutsch","");
                        break;
                    case "\u65e5\u672c\u4eba":
                        setLocale("ja");
                        prefManager.setAppLanguage("ja");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Japanese","");
                        break;
                    case "Dutch":
                        setLocale("nl");
                        prefManager.setAppLanguage("nl");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Dutch","");
                        break;
                    case "\u4e2d\u6587":
                        setLocale("zh");
                        // The locale gets 'zh' while the stored language is 'zh_CN'; the stored
                        // value is what the asset names are built from, giving
                        // '<appName>_obras_zh_CN.json'.
                        prefManager.setAppLanguage("zh_CN");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Chinise","");
                        break;
                    case "\ud55c\uad6d\uc5b4":
                        setLocale("ko");
                        prefManager.setAppLanguage("ko");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Korean","");
                        break;
                    case "\u0639\u0631\u0628\u0649":
                        setLocale("ar");
                        prefManager.setAppLanguage("ar");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Arab","");
                        break;
                    case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
                        setLocale("ru");
                        prefManager.setAppLanguage("ru");
                        SpyUtils.saveActionSpy(getApplicationContext(), "Click on language Russian","");
                        break;
                    default:
                        break;
                }

                // Set before the social dialog opens, so a later launch skips this dialog even if
                // the app is closed during the social step.
                prefManager.setLanguageAsked(true);
                askForSocial();
                // Runs after the switch so it reads the language just stored; it also binds
                // LocationUserService.
                loadMonuments();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Changes the configuration of these Resources in place, so later getString calls through them
     * return the chosen language's strings; onCreate reapplies the stored language on each launch
     * once it has been asked.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the Facebook manager first; it acts only on its own request codes,
        // so the Google check below still handles RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResultGoogle(result);
        }
    }

    private void handleSignInResultGoogle(GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing, leaving the social dialog open for another
        // try.
        if (result.isSuccess()) {
            //Signed in successfully, show authenticated
            GoogleSignInAccount acct = result.getSignInAccount();
            // The account id, display name and email are stored both in the spy record and in
            // Firebase under the provider label 'Google'.
            SpyUtils.saveUserSpyGoogle(getApplicationContext(), acct.getId(), acct.getDisplayName(), acct.getEmail());
            FirebaseUtils.saveDB(getApplicationContext(), "Google", acct.getId(), acct.getDisplayName(), acct.getEmail());
            Intent i = new Intent(getBaseContext(), CarrouselActivity.class);
            GsonItinerary mData = new GsonItinerary();
            mData.setStepsFile(getString(R.string.appName)+"_steps_"+prefManager.getAppLanguage()+"_tutorial");
            prefManager.setLastTourStep(0);
            prefManager.setVisitTime(1);
            prefManager.setCurrentTour(9998);
            Bundle bundle = new Bundle();
            GeneralUtils.addUserInfo(this, bundle);
            FirebaseUtils.logEventAnalytics(this, "login_google", bundle);
            FirebaseUtils.logEventAnalytics(this, "init_tutorial", bundle);
            SpyUtils.saveActionSpy(getApplicationContext(), "Open Tutorial","");
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Parses the monument asset for the current language into mMonuments and then binds the
     * service; a JSON error is only printed, and the bind still goes ahead with whatever was
     * parsed before it.
     */
    private void loadMonuments() {
        try {
            JSONObject monuments_list;
            PrefManager prefManager = new PrefManager(this);

            // Both branches read the same asset, '<appName>_obras_<language>.json', so the
            // location permission does not change what is loaded.
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName)+"_obras_"+prefManager.getAppLanguage()+".json"));
            } else {
                monuments_list = new JSONObject(GeneralUtils.loadJSONFromAsset(this, getString(R.string.appName)+"_obras_"+prefManager.getAppLanguage()+".json"));
            }

            Iterator<?> keys = monuments_list.keys();
            while(keys.hasNext()) {
                String key = (String)keys.next();
                // Only object-valued entries become monuments, and the one under key '9999' is
                // skipped; each is parsed by Gson from its string form.
                if ( (monuments_list.get(key) instanceof JSONObject) && !(key.equals("9999")) ) {
                    String monument_json = monuments_list.getString(key);
                    Monument monument = new Gson().fromJson(monument_json, Monument.class);
                    monument.setImage(this);
                    // Entries without GPS data are dropped, so only monuments that have it reach
                    // the service.
                    if (monument.getGps() != null)
                        mMonuments.add(monument);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // BIND_AUTO_CREATE creates the service if it isn't running; mConnection then hands over
        // the list and starts it.
        bindService(intentLocationRunning, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Splits an 'a=b&c=d' string into name-value pairs without URL decoding; a repeated name keeps
     * its last value, and 'a=b=c' stores 'b' under 'a'. A pair with no '=', the empty string
     * included, throws ArrayIndexOutOfBoundsException, which the referrer callback catches.
     */
    private Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();

        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }

        return map;
    }

    /**
     * Passed to bindService in loadMonuments; its callbacks arrive on the main thread.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            LocationUserService.LocalBinder binder = (LocationUserService.LocalBinder) service;
            PrefManager mPrefManager = new PrefManager(SplashActivity.this);
            mService = binder.getServerInstance();
            mBound = true;
            // The GPS preference is reset to false each time the service connects, before the
            // monument list is handed over.
            mPrefManager.setGPS(false);
            // We start and add monuments to be in backgound --
            mService.setmMonuments(mMonuments);
            // Starting as well as binding makes it a started service, so it keeps running apart
            // from this binding.
            startService(intentLocationRunning);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service's process stops unexpectedly, not on a normal unbind;
            // the same intent then stops the started service as well.
            mBound = false;
            stopService(intentLocationRunning);
        }
    };
}
