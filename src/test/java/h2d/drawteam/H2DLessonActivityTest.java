/*
 * Checks the single-lesson screen reached from the list: stepping forward and back, the banner and
 * counter, the rate prompt, and a launch without extras. Each lesson is built from the intent the
 * list starts, and click() idles the main looper after its taps so posted dialogs appear before
 * assertions. Preferences persist across lessons opened within one test, and the rating tests rely
 * on that.
 */
package h2d.drawteam;

import static h2d.drawteam.H2DActivityTest.answer;
import static h2d.drawteam.H2DActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import h2d.draw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class H2DLessonActivityTest {

    static final String RATE = "Are you ready to rate this app now?";

    // opens the list's first lesson (Cat, 5 steps) from the intent the list starts
    static H2DLessonActivity openLesson() {
        H2DActivity list = H2DActivityTest.start();
        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(H2DLessonActivity.class, intent).setup().get();
    }

    static void click(H2DLessonActivity lesson, int id, int times) {
        for (int i = 0; i < times; i++) {
            lesson.findViewById(id).performClick();
        }
        // Idling once after all taps means a dialog raised partway through only shows afterwards,
        // and getLatestDialog then reports the last one.
        H2DActivityTest.idle();
    }

    static boolean canRate(H2DLessonActivity lesson) {
        // Reads the default shared preferences. The result is true while the key has never been
        // written, so asking stays allowed until a yes or no answer stores false.
        return PreferenceManager.getDefaultSharedPreferences(lesson).getBoolean("can we rate?", true);
    }

    @Test
    public void stepsThroughTheLesson() {
        H2DLessonActivity lesson = openLesson();
        ImageView step = (ImageView) lesson.findViewById(R.id.lesson_step);
        TextView counter = (TextView) lesson.findViewById(R.id.stepsNumber);
        View next = lesson.findViewById(R.id.btn_next);
        View banner = lesson.findViewById(R.id.lessonActivity_adView);
        assertEquals("Cat", lesson.getTitle().toString());
        assertNotNull(step.getDrawable());
        // Before the first next, the step image is set but the counter is empty and the banner
        // hidden.
        assertEquals("", counter.getText().toString());
        assertEquals(View.GONE, banner.getVisibility());

        click(lesson, R.id.btn_next, 1);
        assertEquals("1 / 5", counter.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(lesson, R.id.btn_next, 4);
        assertEquals("5 / 5", counter.getText().toString());
        // On the last step the next button is hidden, and one prev brings it back.
        assertEquals(View.GONE, next.getVisibility());
        click(lesson, R.id.btn_prev, 1);
        assertEquals("4 / 5", counter.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        click(lesson, R.id.btn_prev, 4);
        assertEquals("", counter.getText().toString());
        assertFalse(lesson.isFinishing());
        // Going back from the first screen finishes the lesson instead of moving.
        click(lesson, R.id.btn_prev, 1);
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void rateYesOpensStoreAndStopsAsking() {
        H2DLessonActivity lesson = openLesson();
        click(lesson, R.id.btn_next, 2); // step 2 of 5 is 40%
        answer(RATE, DialogInterface.BUTTON_POSITIVE);
        assertFalse(canRate(lesson));
        // A yes answer starts an ACTION_VIEW intent for the app's store page.
        Intent store = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=h2d.draw", store.getDataString());

        H2DLessonActivity again = openLesson();
        Dialog asked = ShadowDialog.getLatestDialog();
        click(again, R.id.btn_next, 3);
        // With the flag false, passing the 40% step in a new lesson raises no new dialog, so the
        // latest one is unchanged.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateLaterAsksOncePerLessonThenNoStops() {
        H2DLessonActivity lesson = openLesson();
        click(lesson, R.id.btn_next, 2);
        answer(RATE, DialogInterface.BUTTON_NEUTRAL);
        Dialog asked = ShadowDialog.getLatestDialog();
        click(lesson, R.id.btn_next, 1);
        // Later keeps the flag true, but the same lesson does not ask again past step 2.
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertTrue(canRate(lesson));

        H2DLessonActivity again = openLesson();
        click(again, R.id.btn_next, 2);
        // A new lesson asks afresh, and a no answer then stores false, just as yes does.
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        answer(RATE, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(canRate(again));
    }

    @Test
    public void lessonWithoutExtrasFails() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(H2DLessonActivity.class).setup());
        Throwable cause = e;
        // Robolectric may wrap the thrown exception, so the cause chain is walked until it reaches
        // the expected message or runs out.
        while (cause.getCause() != null && !"Nothing to load".equals(cause.getMessage())) {
            cause = cause.getCause();
        }
        assertEquals("Nothing to load", cause.getMessage());
    }
}
