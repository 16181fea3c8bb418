/*
 * Drives the lesson list activity under Robolectric. Static helpers start it, build rows from its
 * adapter, run queued main-looper work and answer the latest alert, and H2DLessonActivityTest
 * reuses several of them. The tests cover list contents and lock icons, the once-only stats log,
 * the leave prompt, opening a lesson and the ad-gated unlock. The ad stubs report every result
 * through the main looper and fail loads unless MobileAds.loadsSucceed is set, so steps idle the
 * looper before asserting.
 */
package h2d.drawteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import h2d.draw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H2DActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its list and first-start
     * work are done before any assertion.
     */
    static H2DActivity start() {
        return Robolectric.buildActivity(H2DActivity.class).setup().get();
    }

    static View row(H2DActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lessonsList);
        // A null convertView makes the adapter build a fresh row on each call. That row is not
        // attached to the ListView, so clicking it reaches only listeners set on the row itself.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task already posted to the main looper, which is where the ad stubs deliver
        // loads, shows and closes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(String message, int button) {
        // The first idle lets pending work raise the dialog. The second lets whatever the button
        // click posted, such as an ad load, finish before the caller asserts.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    static boolean locked(H2DActivity activity, int position) {
        return row(activity, position).findViewById(R.id.locker).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsSeriesAndLessonsByOrderFirstFourOpen() {
        H2DActivity activity = start();
        assertEquals("Animals", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.lessonsList);
        assertEquals(6, list.getAdapter().getCount());
        String[] names = {"Cat", "Dog", "Horse", "Fish", "Owl", "Dragon"};
        String[] difficulties = {"very easy", "easy", "hard", "very easy", "normal", "very hard"};
        for (int i = 0; i < names.length; i++) {
            View row = row(activity, i);
            assertEquals(names[i], text(row, R.id.lesson_text_lesson_name));
            assertEquals(difficulties[i], text(row, R.id.textDifficulty));
            assertNotNull(((ImageView) row.findViewById(R.id.lesson_icon)).getDrawable());
            assertNotNull(((ImageView) row.findViewById(R.id.lesson_rate)).getDrawable());
            // Positions 0 to 3 are open and 4 and 5 are locked, so locked(i) must equal i >= 4.
            assertEquals(i >= 4, locked(activity, i));
        }
        assertEquals("5 STEPS", text(row(activity, 0), R.id.lesson_text_steps));
    }

    @Test
    public void statsAreCollectedOnFirstStartOnly() {
        H2DActivity first = start();
        assertTrue(first.getPreferences(Context.MODE_PRIVATE).getBoolean("STATS_COLLECTED", false));
        assertEquals(1, ShadowLog.getLogsForTag("howtodraw::StatCollecter").size());
        // Preferences persist between the two start() calls in one test, so the second activity
        // finds STATS_COLLECTED and logs nothing. Clearing the log first isolates that second run.
        ShadowLog.clear();
        start();
        assertTrue(ShadowLog.getLogsForTag("howtodraw::StatCollecter").isEmpty());
    }

    static final String LEAVE = "Do you really want to leave the app?";

    @Test
    public void backAsksBeforeLeaving() {
        H2DActivity activity = start();
        activity.onBackPressed();
        answer(LEAVE, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        answer(LEAVE, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnOpenLessonOpensIt() {
        H2DActivity activity = start();
        row(activity, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H2DLessonActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the lesson id, its step count and its name.
        assertEquals(3, intent.getIntExtra("id", -1));
        assertEquals(5, intent.getIntExtra("steps", -1));
        assertEquals("Cat", intent.getStringExtra("name"));
    }

    static void unlock(H2DActivity activity) {
        // Row 4 is the first locked lesson. Tapping it asks to watch an ad, and yes brings up a
        // progress dialog that is already gone once the looper has idled.
        row(activity, 4).performClick();
        answer("To unlock this lesson watch an ad", DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // The lesson with id 7 starts whether or not the ad loaded.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("id", -1));
    }

    @Test
    public void withoutAdNetworkLockedLessonOpensOnceAndStaysLocked() {
        H2DActivity activity = start();
        unlock(activity);
        // With loads failing, no reward arrives, so the preference keyed by the lesson id stays
        // unset and row 4 keeps its lock.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("7", false));
        assertTrue(locked(activity, 4));
    }

    @Test
    public void rewardedVideoUnlocksLessonAfterReturningToTheList() {
        H2DActivity activity = Robolectric.buildActivity(H2DActivity.class).setup().pause().resume().get();
        MobileAds.loadsSucceed = true;
        try {
            unlock(activity);
        } finally {
            // loadsSucceed is static and shared with every later test, so it is reset in finally
            // even if unlock fails.
            MobileAds.loadsSucceed = false;
        }
        // The reward stores true under the key "7", which unlocks row 4 while row 5 stays locked.
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("7", false));
        assertFalse(locked(activity, 4));
        assertTrue(locked(activity, 5));
    }
}
