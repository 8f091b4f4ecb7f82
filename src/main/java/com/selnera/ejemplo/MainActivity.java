/*
 * Runs the main screen: a drawer menu, a four-tab bottom bar, a fragment container that shows the
 * monuments list or a camera fragment, and a full-screen camera preview drawn on a SurfaceView
 * through android.hardware.Camera. The lifecycle callbacks share the camera state. onStart wires
 * views, the bar and the surface callback; onResume opens the camera; the surface callbacks
 * configure it and start the preview; onPause stops and releases it. Touches on a gesture overlay
 * drive tap-to-focus, double-tap zoom and pinch zoom, and an orientation listener records the
 * device angle. A taken picture is rotated by that angle and by the lens mounting, saved as a JPEG
 * under DCIM and handed to ProcessActivity, whose result can open MonumentActivity.
 */
package com.selnera.ejemplo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.esafirm.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.selnera.ejemplo.Adapters.NavigationDrawerAdapter;
import com.selnera.ejemplo.Decorators.SimpleItemDecorator;
import com.selnera.ejemplo.Fragments.CameraFragment;
import com.selnera.ejemplo.Fragments.MonumentsFragment;
import com.selnera.ejemplo.Utils.FirebaseUtils;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.selnera.ejemplo.Utils.ImageUtils;
import com.selnera.ejemplo.Utils.SpyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Registers itself in onCreate as the drawer adapter's item-click listener. Its fields fall into
 * three groups: view references looked up in onCreate, tab state carried across recreation, and
 * camera state that is reset together whenever the camera is released or switched.
 */
public class MainActivity extends BaseActivityNavigator implements NavigationDrawerAdapter.OnClickInItem {

    /**
     * Request code that onActivityResult matches for the image picker's result; its value 0 keeps
     * it apart from REQUEST_PROCESS.
     */
    private static int REQUEST_CODE_PICKER = 0;
    /**
     * Request code for ProcessActivity when started by startProcessActivityCurious; initBottomBar
     * also reuses it as the code of its permission request.
     */
    private static final int REQUEST_PROCESS = 1;

    private FrameLayout mFrameLayout;
    private LinearLayout mToolbarSearchContainer;
    private EditText mSearchInput;
    private View mGesturesView;
    private AHBottomNavigation bottomNavigation;
    private ImageButton mClearInput;
    /**
     * mTakePictureFragment arrives through setTakeButton; the other buttons except mFilterInput
     * are looked up in onCreate.
     */
    private ImageButton mFilterInput, mToolbarClearHistory, mChangeCamera, mTakePicture, mTakePictureFragment;
    private TextView mToolbarTitle;
    private DrawerLayout drawer;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle toggle;
    private RecyclerView recyclerView;
    private NavigationDrawerAdapter navigationAdapter;
    /**
     * Restored from saved state in onCreate and written in onSaveInstanceState; onResume reselects
     * the stored tab only while this is false.
     */
    private boolean isCameraSelected;
    /**
     * Bottom-bar index that onResume reselects; it comes from saved state or from the
     * bottom_position extra.
     */
    private int itemSelected;
    /**
     * Last device angle in degrees from the orientation listener, which takePicture reads to pick
     * an extra rotation. It stays 0 until the first reading, and -1, the listener's unknown value,
     * falls into the first band in takePicture.
     */
    private int mOrientation;
    private OrientationEventListener mOrientationListener;
    private RelativeLayout mMustSeeLayout;
    private ImageView mMustSeeImage;
    private TextView mMustSeeText;

    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    /**
     * Null until onResume opens it with the camera permission granted, and null again after
     * onPause releases it; the gesture handlers check for null before use.
     */
    private android.hardware.Camera mCamera = null;
    /**
     * Set by startPreview; onPause and changeCamera call stopPreview only while it is true.
     */
    private boolean inPreview = false;
    /**
     * Set once initPreview has applied the picture parameters to the current camera. startPreview
     * refuses to start before then, and release or switch clears it so the next camera is
     * configured afresh.
     */
    private boolean cameraConfigured = false;
    private Matrix matrix;
    /**
     * Current zoom index, from 0 to the camera's getMaxZoom; the pinch and double-tap handlers
     * share it.
     */
    private int zoom = 0;
    /**
     * Side of the tap-to-focus square in camera focus units, where the whole frame spans 2000
     * units (-1000..1000).
     */
    private static final int FOCUS_AREA_SIZE = 300;
    /**
     * Bundle keys under which isCameraSelected and the current tab survive recreation.
     */
    private final String ARG_CAMERA_SELECTED = "Camera", ARG_ITEM_SELECTED = "ItemSelected";
    /**
     * Camera id opened by onResume and changeCamera. It toggles between 0 and 1, and takePicture
     * treats 1 as the mirrored front camera.
     */
    private int currentCameraId = 0;

    PrefManager prefManager;


    /**
     * Applies the chosen language, restores tab state after a recreation and looks up views and
     * the drawer list. Listeners, the bottom bar and the camera surface are wired later, in
     * onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefManager = new PrefManager(this);
        // The locale is changed only once a language has been chosen; otherwise the system locale
        // stays.
        if (prefManager.hasLanguageAsked()) {
            GeneralUtils.setLocale(getApplicationContext(), prefManager.getAppLanguage());
        }
        // Null on a fresh launch, so both fields keep their defaults of false and 0.
        if(savedInstanceState != null){
            isCameraSelected = savedInstanceState.getBoolean(ARG_CAMERA_SELECTED);
            itemSelected = savedInstanceState.getInt(ARG_ITEM_SELECTED);
        }
        drawer = findViewById(R.id.drawer_layout);
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mFrameLayout = findViewById(R.id.container);
        mToolbarClearHistory = findViewById(R.id.toolbar_clear_history);
        mToolbarSearchContainer = findViewById(R.id.toolbar_search_container);
        mGesturesView = findViewById(R.id.gesturesView);
        mSearchInput = findViewById(R.id.search_view);
        mClearInput = findViewById(R.id.search_clear);
        recyclerView = findViewById(R.id.recyclerNav);
        navigationAdapter = new NavigationDrawerAdapter();
        navigationAdapter.setOnClickInItemListener(this);
        recyclerView.setAdapter(navigationAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleItemDecorator(getApplicationContext()));
        bottomNavigation = findViewById(R.id.bottom_navigation);
        mTakePicture = findViewById(R.id.takePictureButton);
        mChangeCamera = findViewById(R.id.changeCameraButton);
        mMustSeeImage = findViewById(R.id.image_must_see);
        mMustSeeText = findViewById(R.id.text_must_see);
        mMustSeeLayout = findViewById(R.id.layout_must_see);

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Logs a reopen each time the activity comes back from the stopped state.
        SpyUtils.saveActionSpy(getApplicationContext(),"ReOpen Application","");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_CAMERA_SELECTED, isCameraSelected);
        // Saves the bar's current tab rather than itemSelected, so a tab the user tapped is the
        // one restored in onCreate.
        outState.putInt(ARG_ITEM_SELECTED, bottomNavigation.getCurrentItem());
    }

    /**
     * Reapplies the language, reselects the saved tab, re-enables the shutter buttons, reopens the
     * camera and forwards an image handed in by the picker straight to ProcessActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (prefManager.hasLanguageAsked()) {
            GeneralUtils.setLocale(getApplicationContext(), prefManager.getAppLanguage());
        }
        // While the camera flag is set, the bar keeps whatever tab initBottomBar chose in onStart.
        if (!isCameraSelected) {
            bottomNavigation.setCurrentItem(itemSelected);
        }
        // mTakePicture is disabled on click in initButtons, so turning it back on here lets the
        // user shoot again after returning from ProcessActivity.
        if (mTakePicture != null) {
            mTakePicture.setEnabled(true);
        }
        if (mTakePictureFragment != null) {
            mTakePictureFragment.setEnabled(true);
        }

        // Without the camera permission mCamera stays null, and startPreview and the gesture
        // handlers then do nothing.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera the user last chose, back or front, is opened again.
            mCamera = android.hardware.Camera.open(currentCameraId);
        }
        // When cameraConfigured is false, as after onPause, this returns at once, and the preview
        // waits for the surface callbacks to run initPreview and then startPreview.
        startPreview();
        initMustSee();

        // Picker results can arrive as the images_picker extra. Only the first image is used, and
        // this activity finishes after starting ProcessActivity with CLEAR_TOP.
        ArrayList<Image> images = getIntent().getParcelableArrayListExtra("images_picker");
        if (null != images) {
            if (images.size() > 0) {
                Intent i = new Intent(this, ProcessActivity.class);
                i.putExtra("PATH", images.get(0).getPath());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Runs on every start, so the toolbar, drawer toggle, bottom bar, button listeners,
     * orientation listener and surface callback are set up again each time the activity becomes
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initToolbar();
        loadDataInNavigation();

        toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // initBottomBar sets isCameraSelected and shows the monuments list. onResume runs next and
        // reselects itemSelected only if a bottom_position extra cleared that flag.
        initBottomBar();
        initButtons();
        initOrientationListener();
        preview = findViewById(R.id.surfaceView);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android versions, which choose the surface
        // type themselves.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        initCameraGestures();
        initMustSee();
    }

    /**
     * Ties the surface's life to the camera: creation attaches and configures the camera, any size
     * change starts the preview, and destruction leaves the camera to onPause.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initPreview(true);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // surfaceChanged follows surfaceCreated, so by now initPreview has set
            // cameraConfigured whenever a camera is open.
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Builds a tap detector for focus and double-tap zoom and a scale detector for pinch zoom,
     * then routes every touch on mGesturesView to both.
     */
    private void initCameraGestures() {
        // Initialize the matrix
        matrix = new Matrix();
        ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(this, new MyPinchListener());
        final GestureDetector gd = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent event){

                if (mCamera != null) {
                    Camera camera = mCamera;

                    // Stops any autofocus still running from an earlier tap before the parameters
                    // change.
                    camera.cancelAutoFocus();

                    Rect focusRect = calculateFocusArea(event.getX(), event.getY());

                    Camera.Parameters parameters = camera.getParameters();
                    // A single autofocus pass runs in FOCUS_MODE_AUTO, so any other mode, such as
                    // the continuous one set after a previous tap, is replaced.
                    if (!Objects.equals(parameters.getFocusMode(), android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    // When getMaxNumFocusAreas is 0, no area is set and autofocus uses the
                    // camera's own region.
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> mylist = new ArrayList<>();
                        // Weight 1000 is the top of the 1..1000 range allowed for a focus area.
                        mylist.add(new Camera.Area(focusRect, 1000));
                        parameters.setFocusAreas(mylist);
                    }

                    // Failures from setParameters, startPreview or autoFocus are only printed, and
                    // the tap still counts as handled.
                    try {
                        camera.cancelAutoFocus();
                        camera.setParameters(parameters);
                        camera.startPreview();
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // Switches only when the mode is not already continuous, so a
                                // camera already in that mode is left unchanged.
                                if (!Objects.equals(camera.getParameters().getFocusMode(),
                                        android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    Camera.Parameters parameters = camera.getParameters();
                                    parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    if (parameters.getMaxNumFocusAreas() > 0) {
                                        parameters.setFocusAreas(null);
                                    }
                                    camera.setParameters(parameters);
                                    camera.startPreview();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            // Toggles between no zoom and half the maximum. For a maximum of 60, a first double
            // tap sets 30, and the next one sees 30 >= 30 and resets to 0. After a pinch past
            // half, the next double tap also resets to 0.
            public boolean onDoubleTap(MotionEvent event){
                // Without an open camera, as when its permission was refused, there is nothing to zoom.
                if (mCamera == null) return true;
                Camera.Parameters parameters = mCamera.getParameters();
                if(zoom >= parameters.getMaxZoom()/2) {
                    zoom = 0;
                } else {
                    zoom = (parameters.getMaxZoom())/2;
                }
                // Smooth zoom animates to the index; otherwise the index is applied at once
                // through the parameters. If neither is supported, the zoom field changes but the
                // picture does not.
                if (parameters.isSmoothZoomSupported()) {
                    mCamera.startSmoothZoom(zoom);
                } else if (parameters.isZoomSupported()) {
                    parameters.setZoom(zoom);
                    mCamera.setParameters(parameters);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });

        mGesturesView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event, so taps and pinches are recognised from the same
                // stream; returning true keeps the rest of each gesture coming to this listener.
                gd.onTouchEvent(event);
                mScaleDetector.onTouchEvent(event);
                return true;
            }
        });
    }


    @Override
    public void onPause() {
        // Stops and releases the camera so it can be opened again in the next onResume. Clearing
        // inPreview and cameraConfigured makes the reopened camera get configured again. The check
        // mirrors the permission guard on the open in onResume.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (inPreview) {
                mCamera.stopPreview();
            }

            mCamera.release();

            mCamera = null;
            inPreview = false;
            cameraConfigured = false;
        }
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation sensor updates that were enabled in initOrientationListener.
        mOrientationListener.disable();
    }

    @Override
    public void onBackPressed() {
        SpyUtils.saveActionSpy(getApplicationContext(), "Go back", "");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only with the drawer closed does back leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The picker result carries the chosen images under selectedImages, and only the first one
        // goes to ProcessActivity.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra(
                    "selectedImages");
            String filePath = images.get(0).getPath();
            startProcessActivity(filePath);
        } else if (requestCode == REQUEST_PROCESS && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK);
            Intent intent = new Intent(this, MonumentActivity.class);
            Monument monument = (Monument) data.getSerializableExtra("MONUMENT");
            intent.putExtra("bottom_position", 1);
            intent.putExtra("MONUMENT", monument);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Creates a sensor listener that stores each device angle in mOrientation and moves the
     * fragment's shutter button. On devices without an orientation sensor the listener stays
     * disabled and mOrientation stays 0.
     */
    private void initOrientationListener() {
        // Reset, so after a camera switch the capture rotation assumes an upright device until the
        // sensor reports.
        mOrientation = 0;
        // The listener of an earlier start or camera switch stops before it is replaced.
        if (mOrientationListener != null) mOrientationListener.disable();
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                mOrientation = orientation;
                changePictureButtonLayout(orientation);
            }
        };
        if (mOrientationListener.canDetectOrientation()){
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Does nothing until setTakeButton has supplied the button. Angles strictly between 200 and
     * 310 move the button to the start edge and turn it 90 degrees; every other angle, including
     * -1, puts it at the end edge unrotated. For example, 270 moves it, while 90 leaves it at the
     * end.
     */
    private void changePictureButtonLayout(int orientation) {
        if (mTakePictureFragment != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTakePictureFragment.getLayoutParams();
            if (orientation > 200 && orientation < 310) {
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                // Each branch removes the opposite rule, so the start and end alignments never
                // apply together.
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                mTakePictureFragment.setLayoutParams(params);
                mTakePictureFragment.setRotation(90);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                mTakePictureFragment.setLayoutParams(params);
                mTakePictureFragment.setRotation(0);
            }
        }
    }

    private int getOrientation() {
        return mOrientation;
    }

    private void initToolbar() {
        // Hides the action bar's built-in title; the tab code shows or hides the layout's
        // mToolbarTitle view separately.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }
    void initNavigationView() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        List<View> navigationList = new ArrayList<View>();
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        toggle.syncState();
        NavigationView nav = findViewById(R.id.nav_view);
        // Clearing the tint list lets the menu icons keep their own colors.
        nav.setItemIconTintList(null);
        // The drawer entries come from the nav_items string array and go to the adapter created in
        // onCreate.
        List<String> dataNav = Arrays.asList(getResources().getStringArray(R.array.nav_items));
        navigationAdapter.setData(dataNav);

    }
    /**
     * The bar has four tabs: history, info, monuments and tickets. Tab 2, monuments, is the
     * default.
     */
    private void initBottomBar() {
        // Each build of the bar starts with the camera flag set. Below, it is cleared only when a
        // bottom_position extra names a tab, and the listener clears it when the monuments tab is
        // chosen.
        isCameraSelected = true;

        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_history, R.drawable.ic_itineraries, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_monuments, R.drawable.ic_action_search, R.color.colorPrimary);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_capture, R.drawable.ic_general_info, R.color.colorPrimary);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab_tickets, R.drawable.ic_euro, R.color.colorPrimary);
        // Items are added as history, then the tab_capture text with the info icon, then
        // monuments, then tickets. That makes indexes 0..3 match the listener's branches:
        // itineraries, general info, monuments list and tickets.
        bottomNavigation.removeAllItems();
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item5);
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.black));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.Red));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setCurrentItem(2);
        mToolbarTitle.setVisibility(View.GONE);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorBackground));
        // Keeps the bar fixed in place instead of sliding away as content scrolls.
        bottomNavigation.setBehaviorTranslationEnabled(false);
        // One LayoutParams object is shared by the listener and the code below. Margins of one
        // toolbar height at top and bottom leave room for the toolbar and the bar, and the camera
        // case sets them to 0 for full screen.
        final RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if(position == 0){
                    // With no tour step saved, the itinerary chooser opens and this activity
                    // finishes; otherwise a dialog offers to continue the tour or start a new one.
                    if(prefManager.getLastTourStep() == 0) {
                        Intent newTour = new Intent(getBaseContext(), ItineraryActivity.class);
                        newTour.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        SpyUtils.saveActionSpy(getApplicationContext(), "Open Choose Itinerary", "");
                        startActivity(newTour);
                        finish();
                    } else {
                        askContinueTour();
                    }
                }  else if ( position == 1 ) {
                    Intent newTour = new Intent(getBaseContext(), GeneralInfoActivity.class);
                    newTour.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    SpyUtils.saveActionSpy(getApplicationContext(), "Open GeneralInfo activity", "");
                    startActivity(newTour);
                    finish();
                }  else if ( position == 2 ) {
                        // Shows the monuments list below the toolbar with the search field, hides
                        // the camera controls and overlay, and logs the opening to analytics and
                        // SpyUtils.
                        openFragment(MonumentsFragment.class.getName(), new Bundle());
                        mParams.setMargins(0, mToolbar.getLayoutParams().height, 0,
                                mToolbar.getLayoutParams().height);
                        mFrameLayout.setLayoutParams(mParams);
                        mToolbarClearHistory.setVisibility(View.GONE);
                        mToolbarTitle.setVisibility(View.GONE);
                        mToolbarSearchContainer.setVisibility(View.VISIBLE);
                        mTakePicture.setVisibility(View.GONE);
                        mChangeCamera.setVisibility(View.GONE);
                        mMustSeeLayout.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        GeneralUtils.addUserInfo(MainActivity.this, bundle);
                        FirebaseUtils.logEventAnalytics(MainActivity.this, "open_monuments_list", bundle);
                        SpyUtils.saveActionSpy(getApplicationContext(),"Open Monuments Search","");
                        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        isCameraSelected = false;
                } else if ( position == 3 ) {
                    // Builds the ticket site address from the app language, the encoded city path
                    // and the app name, logs it to analytics and opens it in an external viewer;
                    // this activity stays open. Uri.encode keeps spaces or slashes in the city
                    // path inside one path segment.
                    Bundle bundle = new Bundle();
                    GeneralUtils.addUserInfo(getApplicationContext(), bundle);
                    bundle.putString("url", "https://www.tiqets.com/" + prefManager.getAppLanguage()+ "/" +
                            Uri.encode(getString(R.string.tiqets_city_path)) +
                            "?partner=YOUR_PARTNER_ID&tq_campaign=android_" + getString(R.string.appName));
                    bundle.putString("title", "TICKET EN " +  getApplicationContext().getPackageName());
                    FirebaseUtils.logEventAnalytics(MainActivity.this, "click_in_ticket", bundle);
                    Uri uri = Uri.parse("https://www.tiqets.com/" + prefManager.getAppLanguage() + "/" +
                            Uri.encode(getString(R.string.tiqets_city_path)) +
                            "?partner=YOUR_PARTNER_ID&tq_campaign=android_" + getString(R.string.appName));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                        isCameraSelected = true;
                    } else {
                        isCameraSelected = true;
                    }
                }
                // Returning true lets the bar mark the tapped tab as selected.
                return true;
            }
        });
        // -1 means the caller asked for no particular tab.
        int position = getIntent().getIntExtra("bottom_position", -1);
        // The monuments list is shown first whatever tab was requested; the requested tab is
        // reselected later, in onResume.
        openFragment(MonumentsFragment.class.getName(), new Bundle());
        mParams.setMargins(0, mToolbar.getLayoutParams().height, 0,
                mToolbar.getLayoutParams().height);
        mFrameLayout.setLayoutParams(mParams);
        mToolbarClearHistory.setVisibility(View.GONE);
        mToolbarTitle.setVisibility(View.GONE);
        mToolbarSearchContainer.setVisibility(View.VISIBLE);
        mTakePicture.setVisibility(View.GONE);
        mChangeCamera.setVisibility(View.GONE);
        mMustSeeLayout.setVisibility(View.GONE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        if (position != -1) {
            itemSelected = position;
            isCameraSelected = false;

        }

        // take_photo marks a request for a photo from another screen. With camera and both storage
        // permissions, the camera fragment fills the screen under a transparent toolbar; otherwise
        // all three permissions are requested and the fragment is not opened.
        if (getIntent().getIntExtra("take_photo", -1) != -1) {
            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                mParams.setMargins(0, 0, 0, 0);
                mFrameLayout.setLayoutParams(mParams);
                openFragment(CameraFragment.class.getName(), new Bundle());
                mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
                mToolbarClearHistory.setVisibility(View.GONE);
                mToolbarSearchContainer.setVisibility(View.GONE);
                mToolbarTitle.setVisibility(View.GONE);
                mTakePicture.setVisibility(View.VISIBLE);
                mChangeCamera.setVisibility(View.VISIBLE);
                mMustSeeLayout.setVisibility(View.VISIBLE);
                SpyUtils.saveActionSpy(getApplicationContext(),"Open Camera","");
            } else {
                String[] PERMISSIONSMANDATORY = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // REQUEST_PROCESS is reused here as the permission request code.
                ActivityCompat.requestPermissions(this, PERMISSIONSMANDATORY, REQUEST_PROCESS);
            }

        }

    }

    private void configureTabSelected(int position, int p1, int p2) {


    }

    private void askContinueTour(){
        // Shows a full-screen translucent dialog with two choices: continue the saved tour in
        // CarrouselActivity or pick a new itinerary in ItineraryActivity. Tapping the outer layout
        // dismisses it, and neither choice finishes this activity.
        final Dialog emailDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailDialog.setCancelable(true);
        emailDialog.setContentView(R.layout.fragment_dialog);

        LinearLayout mLinear = emailDialog.findViewById(R.id.lnDialog);

        Button mContinue = emailDialog.findViewById(R.id.btnContinue);
        Button mStart = emailDialog.findViewById(R.id.btnStartNewTour);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent continueTour = new Intent(getBaseContext(), CarrouselActivity.class);
                SpyUtils.saveActionSpy(getApplicationContext(),"Open Carrousel dialog","");
                startActivity(continueTour);
            }
        });
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newTour = new Intent(getBaseContext(), ItineraryActivity.class);
                SpyUtils.saveActionSpy(getApplicationContext(),"Open Choose Itinerary dialog","");
                startActivity(newTour);
            }
        });

        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.dismiss();
            }
        });
        emailDialog.show();
    }

    private void initButtons(){
        // Listeners are attached only with the camera permission, so without it the capture and
        // switch buttons ignore taps.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            mTakePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so a second tap cannot start another capture while one is
                    // running; onResume enables it again.
                    mTakePicture.setEnabled(false);
                    takePicture();
                }
            });
            mChangeCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeCamera();
                }
            });
        }

    }

    private void initMustSee(){
        PrefManager prefManager = new PrefManager(getBaseContext());
        // With the showMustSee extra, the saved picture and text are loaded into the overlay, and
        // the overlay ends invisible but still takes its space; without the extra it is removed
        // from the layout.
        if (getIntent().hasExtra("showMustSee")){
            mMustSeeLayout.setVisibility(View.VISIBLE);
            // Picasso's fit() waits for the image view's size and scales the picture to it.
            Picasso.with(getBaseContext()).load(prefManager.getMustSeePicture()).fit().into(mMustSeeImage);
            mMustSeeText.setText(getResources().getString(R.string.main_must_see) +
                    "\n" + prefManager.getMustSeeText());
            mMustSeeLayout.setVisibility(View.INVISIBLE);
        } else {
            mMustSeeLayout.setVisibility(View.GONE);
        }
    }

    private void openFragment(@NonNull String fragmentName, Bundle arguments) {
        // Replaces whatever fragment the container holds with a new instance of the named class,
        // which needs a public no-argument constructor. The commit is asynchronous, and it throws
        // if it comes after the activity has saved its state.
        Fragment fragment = Fragment.instantiate(getApplicationContext(), fragmentName);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(arguments);
        ft.replace(mFrameLayout.getId(), fragment);
        ft.commit();
    }

    /**
     * Puts the new fragment on top of the container's current ones instead of replacing them, and
     * returns it so the caller can reach it.
     */
    private Fragment addFragment(@NonNull String fragmentName, Bundle arguments) {
        Fragment fragment = Fragment.instantiate(getApplicationContext(), fragmentName);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment.setArguments(arguments);
        ft.add(mFrameLayout.getId(), fragment);
        ft.commit();
        return fragment;
    }

    public void startProcessActivity(String picturePath){
        // Sends a picture path to ProcessActivity without waiting for a result, so this activity
        // stays beneath it.
        Intent i = new Intent(this, ProcessActivity.class);
        i.putExtra("PATH", picturePath);
        startActivity(i);
    }

    public void startProcessActivityCurious(String picturePath,Monument lastMonument){
        // Used for captures requested through take_photo. It passes the monument and a take_photo
        // flag, then waits for REQUEST_PROCESS so onActivityResult can open MonumentActivity.
        Intent i = new Intent(this, ProcessActivity.class);
        i.putExtra("PATH", picturePath);
        i.putExtra("monument", lastMonument);
        i.putExtra("take_photo", 0);
        startActivityForResult(i, REQUEST_PROCESS);
    }

    /**
     * These accessors let other classes reach the toolbar widgets that this activity owns.
     */
    public ImageButton getmClearInput() {
        return mClearInput;
    }

    public EditText getmSearchInput() {
        return mSearchInput;
    }

    public ImageButton getmFilterInput() {
        return mFilterInput;
    }

    public ImageButton getmToolbarClearHistory() {
        return mToolbarClearHistory;
    }

    public AHBottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }

    private void initPreview(boolean orientation) {
        // Does nothing without an open camera or a surface. It attaches the camera to the surface
        // on every call but applies the parameters only once per opened camera, as tracked by
        // cameraConfigured. A setPreviewDisplay failure is shown as a toast, and configuration
        // still goes ahead.
        if (mCamera != null && previewHolder.getSurface() != null) {
            try {
                mCamera.setPreviewDisplay(previewHolder);
            } catch (Throwable t) {
                Log.e("ERROR", t.toString());
                Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (!cameraConfigured) {
                android.hardware.Camera.Parameters parameters = mCamera.getParameters();
                setCameraParameters(parameters, 0, orientation);
                mCamera.setParameters(parameters);
                cameraConfigured = true;
            }
        }
    }

    private void startPreview() {
        // Starts frames only after configuration, so the picture size and display rotation are set
        // before the first frame.
        if (cameraConfigured && mCamera != null) {
            mCamera.startPreview();
            inPreview = true;
        }
    }

    @SuppressLint("NewApi")
    private void setCameraParameters(android.hardware.Camera.Parameters parameters, int zoom, boolean orientation) {
        int rotation = getCameraDisplayOrientation();
        mCamera.setDisplayOrientation(rotation);
        parameters.set("jpeg-quality", 100);
        parameters.setPictureFormat(ImageFormat.JPEG);

        // Prefer a picture width just under 2000 px, otherwise keep the first supported size
        int w = parameters.getSupportedPictureSizes().get(0).width;
        int h = parameters.getSupportedPictureSizes().get(0).height;
        // With sizes 4000x3000, 1920x1080 and 1280x720, only 1920 lies between 1900 and 2000,
        // giving 1920x1080. With no match, the first listed size stays, and if several sizes
        // match, the last one listed wins.
        for (android.hardware.Camera.Size s : parameters.getSupportedPictureSizes()) {
            // & on two booleans checks both sides and gives the same result as &&.
            if (1900 < s.width & s.width < 2000) {
                w = s.width;
                h = s.height;
            }
        }
        parameters.setPictureSize(w, h);
        parameters.setZoom(zoom);
        mCamera.setParameters(parameters);
    }

    public void setTakeButton(ImageButton takePicture) {
        // Lets another class hand over the fragment's shutter button so orientation changes can
        // move it.
        mTakePictureFragment = takePicture;
    }

    /**
     * Computes the preview rotation from the lens mounting angle alone and mirrors the result for
     * a front lens. A back lens mounted at 90 gives 90; a front lens at 270 gives (360 - 270) %
     * 360 = 90.
     */
    private int getCameraDisplayOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(currentCameraId, info);
        // degrees is fixed at 0, so the current display rotation never enters the result.
        int degrees = 0;
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    private File createPictureFile(String path) {
        // The yyyyMMdd_HHmmss stamp names the file down to the second, after the app name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(path + File.separator + getString(R.string.appName) + "_" + timeStamp + ".jpg");
    }

    public void changeCamera() {
        // Swaps between ids 0 and 1. It stops and releases the open camera, opens the other one,
        // rebuilds the gesture and orientation listeners and swaps in a new surface callback. It
        // then configures and starts the preview directly, since the existing surface does not
        // report creation again.
        if (inPreview) {
            mCamera.stopPreview();
            inPreview = false;
        }
        // The release has to come before the open, because a camera id can be held by only one
        // client at a time.
        mCamera.release();
        if (currentCameraId == 0) {
            currentCameraId = 1;
        } else {
            currentCameraId = 0;
        }
        mCamera = android.hardware.Camera.open(currentCameraId);
        initCameraGestures();
        initOrientationListener();

        preview = findViewById(R.id.surfaceView);
        previewHolder = preview.getHolder();
        // Removing surfaceCallback keeps later surface events from running the first handler; the
        // replacement passes false as the orientation flag.
        previewHolder.removeCallback(surfaceCallback);
        previewHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initPreview(false);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                startPreview();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Cleared so that initPreview applies parameters to the new camera instead of treating it
        // as configured.
        cameraConfigured = false;
        initPreview(false);
        startPreview();
        try{
            mCamera.setPreviewDisplay(previewHolder);
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }
    public void takePicture() {
        // Logs the action and asks the camera for a JPEG. The callback saves a rotated copy and
        // opens ProcessActivity with its path.
        SpyUtils.saveActionSpy(getApplicationContext(), "Take Picture", "");
        android.hardware.Camera.ShutterCallback shutterCallback = new android.hardware.Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        // The raw callback is null, so only the third argument, the JPEG callback, receives
        // picture data.
        mCamera.takePicture(shutterCallback, null, new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                // Pictures go in a folder under DCIM named from the app name, with a Shared
                // subfolder for captures requested through take_photo. A failed mkdirs only shows
                // a toast, and saving is still attempted.
                File mediaStorageDir = new File(GeneralUtils.DCIM_path, "SightSnap" + getString(R.string.appName));
                File sharestorageDir = new File(GeneralUtils.DCIM_path + File.separator + "SightSnap"
                        + getString(R.string.appName), "Shared");
                if(!mediaStorageDir.exists()){
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(MainActivity.this, "Failed o create directory SightSnap", Toast.LENGTH_SHORT).show();
                    }
                }
                if (!sharestorageDir.exists()){
                    if (!sharestorageDir.mkdirs()) {
                        Toast.makeText(MainActivity.this, "Failed o create directory Shared", Toast.LENGTH_SHORT).show();
                    }
                }
                Intent intent = getIntent();
                if(intent != null) {
                    int arg_photo = intent.getIntExtra("take_photo", -1);
                    String pathFile;
                    if(arg_photo != -1){
                        pathFile = sharestorageDir.getPath();
                    } else {
                        pathFile = mediaStorageDir.getPath();
                    }
                    File pictureFile = createPictureFile(pathFile);
                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        // Decoding to a Bitmap and encoding again drops the JPEG's own metadata,
                        // so the rotation below is baked into the pixels.
                        Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                        int screenOrientation = getOrientation();
                        int cameraOrientation = getCameraDisplayOrientation();
                        // The front camera is mirrored, so its rotation goes the other way
                        int rotateMultiplier = currentCameraId == 1 ? -1 : 1;
                        // Each band of device orientation adds a quarter turn to the camera
                        // rotation. For example, a back camera at 90 held in the 45..134 band
                        // rotates by 90 + 90 = 180.
                        if (screenOrientation < 45 | screenOrientation >= 315) {
                            // With the device upright, a back lens at display 90 rotates by 90,
                            // and the front lens at display 90 rotates by -90.
                            realImage = ImageUtils.rotateImage(realImage, cameraOrientation * rotateMultiplier);
                        }
                        if (screenOrientation < 135 & screenOrientation >= 45) {
                            realImage = ImageUtils.rotateImage(realImage, (cameraOrientation * rotateMultiplier + 90));
                        }
                        if (screenOrientation < 225 & screenOrientation >= 135) {
                            realImage = ImageUtils.rotateImage(realImage, (cameraOrientation * rotateMultiplier + 180));
                        }
                        if (screenOrientation < 315 & screenOrientation >= 225) {
                            // For the front lens at display 90 (multiplier -1) held at 270, this
                            // band rotates by -90 - 90 = -180.
                            realImage = ImageUtils.rotateImage(realImage, (cameraOrientation * rotateMultiplier - 90));
                        }
                        // Quality 100 keeps the loss from encoding again as small as possible.
                        realImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        mediaScannerFix(pictureFile);
                        realImage.recycle();
                    } catch (java.io.IOException e) {
                        Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // A take_photo request marks new photos as available and waits for a result
                    // through startProcessActivityCurious; an ordinary capture just opens
                    // ProcessActivity.
                    if (arg_photo != -1) {
                        prefManager.setNewPhotosAvailable(true);
                        Monument lastMonument = (Monument) intent.getSerializableExtra("monument");
                        startProcessActivityCurious(pictureFile.getAbsolutePath(),lastMonument);
                    } else {
                        startProcessActivity(pictureFile.getAbsolutePath());
                    }
                }
            }
        });
    }
    private void mediaScannerFix(File path) {
        // Sets owner execute, read and write on the file, then asks the media scanner to index it
        // so galleries list the picture.
        path.setExecutable(true);
        path.setReadable(true);
        path.setWritable(true);
        MediaScannerConnection.scanFile(this,
                new String[]{path.toString()}, null, null);
    }

    // Maps the touch point to the camera's -1000..1000 focus coordinate space
    private Rect calculateFocusArea(float x, float y) {
        // For a 1080-wide preview, a tap at x = 540 maps to 0, and clamp gives a left edge of
        // -150, so the square spans -150..150; top is derived the same way from the height.
        int left = clamp(Float.valueOf((x / preview.getWidth()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        int top = clamp(Float.valueOf((y / preview.getHeight()) * 2000 - 1000).intValue(), FOCUS_AREA_SIZE);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the left or top edge of a focus square of the given size centred on the coordinate,
     * pulled inward so the square stays inside -1000..1000. With size 300, a coordinate of 0 gives
     * -150, and 950 gives 700, because 950 + 150 would pass 1000.
     */
    private int clamp(int touchCoordinateInCameraReper, int focusAreaSize) {
        int result;
        // With a size of 300, any coordinate beyond 850 in either direction takes the edge branch.
        if (Math.abs(touchCoordinateInCameraReper) + focusAreaSize / 2 > 1000){
            if (touchCoordinateInCameraReper > 0){
                // 1000 - 300 = 700 puts the square's right or bottom edge exactly at 1000.
                result = 1000 - focusAreaSize;
            } else {
                result = -1000 + focusAreaSize / 2;
            }
        } else{
            result = touchCoordinateInCameraReper - focusAreaSize / 2;
        }
        return result;
    }


    /**
     * Each scale event moves zoom by one step in the pinch's direction, keeping it within
     * 0..getMaxZoom. The zoom speed therefore depends on how often events arrive, not on how far
     * the fingers travel.
     */
    private class MyPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true reports the event as handled, so the detector measures the next scale
            // factor from here instead of adding it up.
            if (mCamera == null) return true;
            android.hardware.Camera.Parameters parameters = mCamera.getParameters();
            if(detector.getScaleFactor() > 1.0f && zoom < parameters.getMaxZoom()) {
                zoom++;
            }
            if(detector.getScaleFactor() < 1.0f && zoom > 0) {
                zoom--;
            }
            // Same application rule as the double tap: smooth zoom when available, otherwise a
            // direct parameter change.
            if (parameters.isSmoothZoomSupported()) {
                mCamera.startSmoothZoom(zoom);
            } else if (parameters.isZoomSupported()) {
                parameters.setZoom(zoom);
                mCamera.setParameters(parameters);
            }
            return true;
        }
    }
}
