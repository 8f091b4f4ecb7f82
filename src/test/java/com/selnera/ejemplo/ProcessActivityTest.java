package com.selnera.ejemplo;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.selnera.ejemplo.Utils.GeneralUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessActivityTest.DeviceCamera.class)
public class ProcessActivityTest {

    /** The device's camera: its shutter hands over a JPEG of monument 2's colour. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(32, 160, 32));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MainFlow.inEnglish(context);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void shutterSavesThePhotoAndProcessOpensTheMonumentRecognisedFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = MainFlow.monumentsTab(context);
        main.findViewById(R.id.takePictureButton).performClick();
        Intent process = shadowOf(main).getNextStartedActivity();
        File photo = new File(process.getStringExtra("PATH"));
        assertEquals(new File(GeneralUtils.DCIM_path, "SightSnapejemplo"), photo.getParentFile());
        assertTrue(photo.getName().startsWith("ejemplo_") && photo.isFile());

        ProcessActivity processActivity = MainFlow.open(ProcessActivity.class, process);
        RecyclerView candidates = processActivity.findViewById(R.id.rcvCandidates);
        assertEquals(Arrays.asList("Plaza Norte", "Torre Azul", "Fuente Dorada"), MainFlow.names(candidates));
        MainFlow.tap(candidates, 0);
        Intent monument = shadowOf(processActivity).getNextStartedActivity();
        assertEquals(MonumentActivity.class.getName(), monument.getComponent().getClassName());
        assertEquals(2, ((Monument) monument.getSerializableExtra("MONUMENT")).getNuid());
        assertEquals(photo.getPath(), monument.getStringExtra("PATH"));
    }

    @Test
    public void theFrontCameraChosenIsOpenedAgainOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra(MonumentActivity.ARG_TAKE_PHOTO, 0)).setup();
        screen.get().findViewById(R.id.changeCameraButton).performClick();
        screen.pause().resume();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aFileThatIsNoImageGivesOnlyTheInertNotRecognisedCard() throws Exception {
        File notes = new File(context.getCacheDir(), "notes.jpg");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("no image here".getBytes("UTF-8"));
        out.close();

        ProcessActivity processActivity = MainFlow.open(ProcessActivity.class,
                new Intent(context, ProcessActivity.class).putExtra("PATH", notes.getPath()));
        RecyclerView candidates = processActivity.findViewById(R.id.rcvCandidates);
        String notRecognised = GeneralUtils.loadMonument(context, 9999).getName();
        assertEquals(Collections.singletonList(notRecognised), MainFlow.names(candidates));
        MainFlow.tap(candidates, 0);
        assertNull(shadowOf(processActivity).getNextStartedActivity());
        assertFalse(processActivity.isFinishing());
    }

    @Test
    public void pickedImageReachesProcessActivityThroughMainActivity() {
        ItineraryActivity itinerary = MainFlow.open(ItineraryActivity.class, new Intent(context, ItineraryActivity.class));
        ArrayList<Image> picked = new ArrayList<>(Collections.singletonList(new Image("/sdcard/DCIM/picked.jpg")));
        itinerary.onActivityResult(ItineraryActivity.REQUEST_CODE_PICKER, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedImages", picked));
        Intent toMain = shadowOf(itinerary).getNextStartedActivity();

        MainActivity main = MainFlow.open(MainActivity.class, toMain);
        Intent process = shadowOf(main).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/picked.jpg", process.getStringExtra("PATH"));
        assertTrue(main.isFinishing());

        // An empty pick is ignored.
        main = MainFlow.open(MainActivity.class, toMain.putParcelableArrayListExtra("images_picker", new ArrayList<Image>()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void photoTakenFromAMonumentReturnsTheChosenMonumentToMainActivity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent fromMonument = new Intent(context, MainActivity.class).putExtra(MonumentActivity.ARG_TAKE_PHOTO, 0)
                .putExtra(MonumentActivity.ARG_MONUMENT, GeneralUtils.loadMonument(context, 3));
        MainActivity main = MainFlow.open(MainActivity.class, fromMonument);
        main.findViewById(R.id.takePictureImageButtonFragment).performClick();
        ShadowActivity.IntentForResult process = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("Shared", new File(process.intent.getStringExtra("PATH")).getParentFile().getName());

        ProcessActivity processActivity = MainFlow.open(ProcessActivity.class, process.intent);
        RecyclerView candidates = processActivity.findViewById(R.id.rcvCandidates);
        assertEquals("Plaza Norte", MainFlow.names(candidates).get(0));
        MainFlow.tap(candidates, 0);
        assertTrue(processActivity.isFinishing());
        shadowOf(main).receiveResult(process.intent, shadowOf(processActivity).getResultCode(),
                shadowOf(processActivity).getResultIntent());
        Intent monument = shadowOf(main).getNextStartedActivity();
        assertEquals(MonumentActivity.class.getName(), monument.getComponent().getClassName());
        assertEquals(2, ((Monument) monument.getSerializableExtra("MONUMENT")).getNuid());
        assertTrue(main.isFinishing());
    }

    @Test
    public void photoTakenFromAMonumentIsOfferedForSharingOnTheNextWifiConnect() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = MainFlow.open(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra(MonumentActivity.ARG_TAKE_PHOTO, 0).putExtra(MonumentActivity.ARG_MONUMENT, GeneralUtils.loadMonument(context, 3)));
        main.findViewById(R.id.takePictureImageButtonFragment).performClick();
        File photo = new File(shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("PATH"));

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainFlow.idle();
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals(context.getString(R.string.share), notice.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notice.getChannelId()));

        ShareActivity share = MainFlow.open(ShareActivity.class, shadowOf(notice.contentIntent).getSavedIntent());
        Intent offered = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<String> names = new ArrayList<>();
        for (Uri uri : offered.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
            names.add(uri.getLastPathSegment());
        assertTrue(names.contains(photo.getName()));
    }

    @Test
    public void photoFromAMonumentWithoutPermissionsAsksForThem() {
        MainActivity main = MainFlow.open(MainActivity.class, new Intent(context, MainActivity.class)
                .putExtra(MonumentActivity.ARG_TAKE_PHOTO, 0));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(main.findViewById(R.id.takePictureImageButtonFragment));
    }
}
