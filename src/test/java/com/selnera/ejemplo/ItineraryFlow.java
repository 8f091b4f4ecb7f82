package com.selnera.ejemplo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Walks ItineraryActivity as a user does: the list once billing has answered, a tap on a row,
 * on a view, on a drawer row, and what the app started or showed after it.
 */
class ItineraryFlow extends TourFlow {

    static ItineraryActivity start(Intent intent) {
        return open(ItineraryActivity.class, intent);
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the itinerary at that position of the list; its detail replaces the list. */
    static void open(ItineraryActivity activity, int position) {
        row(activity, R.id.rcvItineraries, position).performClick();
        idle();
    }

    static void tapDrawer(ItineraryActivity activity, int position) {
        row(activity, R.id.recyclerNav, position).performClick();
        idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Idles until the text of a fragment_dialog shows (the downloads answer from a thread). */
    static Dialog awaitDialog(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !isShowing(text); i++) {
            Thread.sleep(50);
            idle();
        }
        return dialog();
    }

    private static boolean isShowing(String text) {
        View shown = dialog() == null ? null : dialog().findViewById(R.id.txtPreference);
        return shown != null && dialog().isShowing() && text.equals(((TextView) shown).getText().toString());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
