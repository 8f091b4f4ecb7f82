package com.selnera.ejemplo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selnera.ejemplo.Adapters.MExpandableListAdapter;
import com.selnera.ejemplo.Utils.GeneralUtils;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.selnera.ejemplo.TourFlow.idle;
import static com.selnera.ejemplo.TourFlow.open;
import static com.selnera.ejemplo.TourFlow.opened;
import static com.selnera.ejemplo.TourFlow.startTour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonumentActivityTest {

    private MediaPlayer player;
    private PrefManager prefs;

    @Before
    public void setUp() {
        // Robolectric's player answers a seek on a player without a source with a callback that
        // needs one; a device ignores that seek, and so does this player. Storage is mounted, as
        // on a device.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            shadow.setSeekDelay(-1);
            player = created;
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = startTour(1, 0);
    }

    private MonumentActivity monument(int nuid, int bottomPosition) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonumentActivity.class)
                .putExtra("MONUMENT", GeneralUtils.loadMonument(RuntimeEnvironment.getApplication(), nuid));
        if (bottomPosition != -1)
            intent.putExtra("bottom_position", bottomPosition);
        return open(MonumentActivity.class, intent);
    }

    private static void tap(MonumentActivity monument, int id) {
        monument.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog choose(int voice, boolean remember) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(voice);
        ((CheckBox) chooser.findViewById(R.id.chkRemember)).setChecked(remember);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return chooser;
    }

    @Test
    public void theTabsShowTheInfoGroupsTheVideosAndTheDistance() {
        MonumentActivity monument = monument(1, -1);

        RecyclerView info = (RecyclerView) monument.findViewById(R.id.lvExpandable);
        List<String> groups = new ArrayList<>();
        for (ExpandableGroup group : ((MExpandableListAdapter) info.getAdapter()).getGroups())
            groups.add(group.getTitle());
        assertEquals(Arrays.asList("Description", "Tips", "Visiting time", "Address", "Opening times", "Prices", "Tickets"), groups);

        RecyclerView videos = (RecyclerView) monument.findViewById(R.id.rcvYoutube);
        assertEquals("Torre Azul from above", ((TextView) videos.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        videos.getChildAt(0).performClick();
        Intent video = opened(monument, YoutubeActivity.class);
        Intent view = shadowOf(open(YoutubeActivity.class, video)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(monument.getString(R.string.video_url) + "exampleVid01"), view.getData());

        TextView distance = (TextView) monument.findViewById(R.id.txtDistance);
        assertEquals("", distance.getText().toString());
        Location here = new Location("gps");
        here.setLatitude(40.002);
        here.setLongitude(-3.001);
        LocalBroadcastManager.getInstance(monument).sendBroadcast(new Intent("send_location").putExtra("location", here));
        idle();
        assertEquals("You are 111 m away", distance.getText().toString());
    }

    private static DataSource downloadedGuide() throws Exception {
        File mp3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audioguide/1.mp3");
        mp3.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/www/audioguide/ejemplo/en/1.mp3"), mp3.toPath());
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("file://" + mp3.getAbsolutePath()));
    }

    @Test
    public void aDownloadedGuidePlaysOnceTheChooserRemembersItsVoice() throws Exception {
        DataSource source = downloadedGuide();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));

        MonumentActivity monument = monument(1, -1);
        tap(monument, R.id.btnPlayPause);
        choose(1, true);
        assertTrue(prefs.getAudioguideLocalVoice());
        assertEquals(source, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(Collections.singleton("1"), prefs.getMonumentsPlay());

        tap(monument, R.id.btnPlayPause);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aGuideThatFailsToOpenIsOpenedAgainOnTheNextTap() throws Exception {
        DataSource source = downloadedGuide();
        ShadowMediaPlayer.addException(source, new IOException("unreadable"));
        MonumentActivity monument = monument(1, -1);
        tap(monument, R.id.btnPlayPause);
        choose(1, true);
        assertFalse(player.isPlaying());

        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        tap(monument, R.id.btnPlayPause);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aScreenClosedOtherThanByBackReleasesItsPlayerSpeechAndLocationReceiver() {
        ActivityController<MonumentActivity> screen = Robolectric.buildActivity(MonumentActivity.class, new Intent()
                .putExtra("MONUMENT", GeneralUtils.loadMonument(RuntimeEnvironment.getApplication(), 1))).setup();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(speech).isShutdown());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("send_location").putExtra("location", new Location("gps")));
        idle();
        assertNull(ReflectionHelpers.getField(screen.get(), "lastLocation"));
    }

    @Test
    public void withoutADownloadedGuideTextToSpeechSpeaksTheMonumentsText() {
        tap(monument(1, -1), R.id.btnPlayPause);
        assertEquals(Collections.singletonList("Listen: the blue tower is the oldest building of the town"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(monument(2, -1), R.id.btnPlayPause);
        assertEquals(Collections.singletonList("The main square, lined with arcades and small caf\u00e9s"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void theChoosersRobotVoiceSpeaksAndIsStoredOnlyWhenRemembered() throws Exception {
        File mp3 = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audioguide/1.mp3");
        mp3.getParentFile().mkdirs();
        mp3.createNewFile();
        List<String> spoken = Collections.singletonList("Listen: the blue tower is the oldest building of the town");

        tap(monument(1, -1), R.id.btnPlayPause);
        choose(0, false);
        assertFalse(prefs.getAudioguideRobotVoice());
        assertFalse(prefs.getAudioguideLocalVoice());
        assertEquals(spoken, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());

        tap(monument(1, -1), R.id.btnPlayPause);
        choose(0, true);
        assertTrue(prefs.getAudioguideRobotVoice());
        tap(monument(1, -1), R.id.btnPlayPause);
        assertEquals(spoken, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    @Test
    public void continueItineraryOpensTheCarouselAtTheMonumentAndBackReturnsWhereItCameFrom() {
        MonumentActivity monument = monument(1, -1);
        assertEquals(View.VISIBLE, monument.findViewById(R.id.button_monumentinfo_explore).getVisibility());
        tap(monument, R.id.button_monumentinfo_explore);
        assertEquals(1, prefs.getLastTourStep());
        CarrouselActivity carousel = open(CarrouselActivity.class, opened(monument, CarrouselActivity.class));
        assertTrue(monument.isFinishing());
        assertEquals("Follow the signs to Plaza Norte.", ((TextView) carousel.pager.findViewWithTag("myview0")
                .findViewById(R.id.text_carrousel)).getText().toString());
        carousel.pager.setCurrentItem(1);
        idle();
        carousel.pager.findViewWithTag("myview1").findViewById(R.id.imgRightCarrousel).performClick();
        MonumentActivity next = open(MonumentActivity.class, opened(carousel, MonumentActivity.class));
        assertEquals("Plaza Norte", ((TextView) next.findViewById(R.id.txtName)).getText().toString());

        next.onBackPressed();
        opened(next, CarrouselActivity.class);

        MonumentActivity fromTab = monument(1, 2);
        fromTab.onBackPressed();
        Intent tab = opened(fromTab, MainActivity.class);
        assertEquals(2, tab.getIntExtra("bottom_position", -1));
        assertTrue(fromTab.isFinishing());
    }

    @Test
    public void continueItineraryShowsOnlyOnAMonumentOfTheCurrentTour() {
        prefs.setCurrentTour(-1);
        assertEquals(View.GONE, monument(1, -1).findViewById(R.id.button_monumentinfo_explore).getVisibility());
        prefs.setCurrentTour(9998);
        assertEquals(View.GONE, monument(2, -1).findViewById(R.id.button_monumentinfo_explore).getVisibility());
    }
}
