package com.selnera.ejemplo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as ItineraryActivity's monuments tab does, and reads and taps the monument
 * cards of a screen (ProcessActivity's come from a background thread, so it waits for them).
 */
class MainFlow extends TourFlow {

    static void inEnglish(Context context) {
        PrefManager prefManager = new PrefManager(context);
        prefManager.setAppLanguage("en");
        prefManager.setLanguageAsked(true);
    }

    static MainActivity monumentsTab(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .putExtra(ItineraryActivity.BOTTOM_POSITION, 2).putExtra(ItineraryActivity.ARG_FROM_ITINERARY, true);
        return open(MainActivity.class, intent);
    }

    static List<String> names(RecyclerView cards) throws InterruptedException {
        for (int i = 0; i < 100 && cards.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++)
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.monumentsCardName)).getText().toString());
        return names;
    }

    static void tap(RecyclerView cards, int position) {
        cards.getChildAt(position).findViewById(R.id.monumentsCard).performClick();
        idle();
    }
}
