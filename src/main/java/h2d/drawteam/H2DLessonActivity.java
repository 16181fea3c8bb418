/*
 * Shows a drawing lesson one step image at a time, with previous and next buttons, a step counter
 * and a banner ad. onCreate reads the lesson id, step count and title from the launching intent's
 * extras, sizes the image container and loads step 0. ButtonOnClick then moves currentStep within
 * 0..maxSteps and calls LoadCurrentStep, which opens the matching PNG from the assets and may show
 * a one-time rating dialog. currentStep, maxSteps and currentLessonIDStr are shared state that
 * onCreate must set before any step is loaded.
 */
package h2d.drawteam;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import h2d.draw.R;

import java.io.IOException;

public class H2DLessonActivity extends AppCompatActivity {

    private AdView adView;

    /**
     * A value of -1 marks a field not yet read from the intent, and onCreate rejects a lesson id
     * that is still -1.
     */
    private int currentLessonID = -1;
    private int currentStep = -1;
    private int maxSteps = -1;
    private int adjustHeight;
    private String currentLessonIDStr = "";
    private ImageView lessonStep;
    private TextView stepsNumber;
    private Typeface seguisb;
    /**
     * Limits the rating dialog to one showing per activity instance, even while the stored
     * preference still allows asking.
     */
    private boolean asked;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make the container of the window title visible
        View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null) {
            ViewParent parent = titleView.getParent();
            if (parent != null && (parent instanceof View)) {
                View parentView = (View) parent;
                parentView.setVisibility(View.VISIBLE);
            }
        }

        setContentView(R.layout.lesson_layout);

        adView = (AdView) findViewById(R.id.lessonActivity_adView);
        seguisb = Typeface.createFromAsset(getAssets(), "fonts/seguisb.ttf");
        // The listener reads currentStep when the ad finishes loading, so an ad that arrives while
        // the user is on step 0 or 1 is not made visible here; ButtonOnClick shows it on a later
        // forward step.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // show the ad only after the first step
                if (currentStep > 1) adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Raw display height in pixels, which is also used below to size the step image container.
        int screenSize = getWindowManager().getDefaultDisplay().getHeight();
        int height = (int) (screenSize / getResources().getDisplayMetrics().density + 0.5);
        int offset = 0;
        if (height <= 400) {
            offset = 32;
        } else if (height > 720) {
            offset = 90;
        } else offset = 50;
        adjustHeight = (int) (offset * getResources().getDisplayMetrics().density + 0.5);

        final Bundle params = getIntent().getExtras();
        if (params != null) {
            // getInt returns 0 when the key is missing, so an absent id becomes 0 rather than -1
            // and is not caught by the check below.
            currentLessonID = params.getInt("id");
            Log.i("debug", "currentLessonID: " + currentLessonID);
            maxSteps = params.getInt("steps");
            setTitle(params.getString("name"));
            Log.d("MY", "steps: " + maxSteps);
        } else throw new RuntimeException("Nothing to load");
        if (currentLessonID == -1) {
            throw new RuntimeException("Wrong lesson ID: " + currentLessonID);
        }

        lessonStep = (ImageView) findViewById(R.id.lesson_step);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout fl = (FrameLayout) findViewById(R.id.lesson_step_container);
        // The step image container takes 80% of the raw display height in pixels, so a 1920 px
        // display gives 1536 px.
        fl.getLayoutParams().height = (int) (screenSize * 0.8f);
        currentStep = 0;
        stepsNumber = (TextView) findViewById(R.id.stepsNumber);
        stepsNumber.setText("");
        stepsNumber.setTypeface(seguisb);
        // Pads single-digit ids to two digits to match the asset folder names, so id 7 gives
        // lesson07.
        if (currentLessonID < 10) {
            currentLessonIDStr = "0" + String.valueOf(currentLessonID);
        } else {
            currentLessonIDStr = String.valueOf(currentLessonID);
        }
        LoadCurrentStep();
    }

    /**
     * Puts the image for currentStep into lessonStep and throws if it cannot be read, so a step
     * number without a matching asset raises an exception to the caller instead of leaving the old
     * image in place.
     */
    private void LoadCurrentStep() {
        // ask to rate the app
        if (currentStep * 100f / maxSteps >= 40 && !asked
                && getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE)
                .getBoolean("can we rate?", true)) {
            asked = true;
            new AlertDialog.Builder(this)
                    .setTitle("Rate")
                    .setCancelable(false)
                    .setMessage("Are you ready to rate this app now?")
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE)
                                    .edit().putBoolean("can we rate?", false).apply();
                            dialog.dismiss();
                            //Try Google play
                            final String appPackageName = getPackageName();
                            // The market scheme opens the store app; if no app handles it, the web
                            // page for the same package is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE)
                                    .edit().putBoolean("can we rate?", false).apply();
                            dialog.dismiss();
                        }

                    }).setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE)
                            .edit().putBoolean("can we rate?", true).apply();
                    dialog.dismiss();
                }
            }).show();
        }
        Drawable d = null;
        try {
            String step;
            // Step numbers are zero-padded the same way as lesson ids, so lesson 7, step 3 reads
            // lessons/lesson07/step_03.png.
            if (currentStep < 10) {
                step = "0" + String.valueOf(currentStep);
            } else {
                step = String.valueOf(currentStep);
            }
            d = Drawable.createFromStream(getAssets().open("lessons/lesson" + currentLessonIDStr + "/step_" + step + ".png"), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (d != null) {
            lessonStep.setImageDrawable(d);
        } else {
            throw new RuntimeException("Failed to load step " + currentStep + " of lesson with ID: " + currentLessonIDStr);
        }
    }

    public void ButtonOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev:
                // At step 0 the previous button leaves the lesson instead of stepping back.
                if (currentStep > 0) {
                    currentStep--;
                    LoadCurrentStep();
                    // Stepping back from the last step restores the next button that the forward
                    // branch hid.
                    if (currentStep == maxSteps - 1) {
                        final Button btn = (Button) findViewById(R.id.btn_next);
                        btn.setEnabled(true);
                        btn.setVisibility(View.VISIBLE);
                    }
                    // Step 0 shows no counter, matching the empty text set in onCreate.
                    if (currentStep != 0) {
                        stepsNumber.setText(currentStep + " / " + maxSteps);
                    } else {
                        stepsNumber.setText("");
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.btn_next:
                // currentStep never goes past maxSteps, so with maxSteps 5 the last reachable
                // image is step_05 and the counter reads 5 / 5.
                if (currentStep < maxSteps) {
                    currentStep++;
                    LoadCurrentStep();
                    if (currentStep == maxSteps) {
                        Button btn = (Button) findViewById(R.id.btn_next);
                        btn.setEnabled(false);
                        btn.setVisibility(View.GONE);
                    }
                    stepsNumber.setText(currentStep + " / " + maxSteps);
                    // Reveals an ad that loaded while the listener still saw currentStep at 1 or
                    // below.
                    if (!adView.isLoading()) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                // Any other view id that reaches this handler is treated as an error.
                throw new RuntimeException("Unknow or unhandled button ID");
        }
    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }
}
