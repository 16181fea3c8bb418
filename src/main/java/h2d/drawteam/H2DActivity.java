/*
 * Shows the main list of drawing lessons. On creation it starts the analytics SDKs, builds the
 * layout and banner, picks font sizes from the screen height in dp, reads lesson records from an
 * XML resource, sorts them by their order value and binds them to a ListView through an inner
 * adapter. The adapter draws each row and uses per-lesson boolean entries in the activity's
 * private preferences to decide whether the row shows a lock icon. Tapping an unlocked row starts
 * H2DLessonActivity with the lesson id, step count and name; tapping a locked one offers a
 * rewarded video, or an interstitial when the video fails to load, and the lesson opens after the
 * ad. The isRewarded flag is shared between the reward and close callbacks and is cleared in
 * onPause.
 */
package h2d.drawteam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import h2d.draw.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class H2DActivity extends AppCompatActivity {
    /**
     * Loaded once in Initiate from the app's assets; the adapter uses the bold face for lesson
     * names and difficulty labels and the semibold face for the step count.
     */
    private Typeface segoeui;
    private Typeface segoeuib;
    private Typeface seguisb;

    private AdView adView = null;

    private List<Lesson> lessons = new ArrayList<Lesson>();
    /**
     * Written when a locked row is tapped; this class never reads it.
     */
    public static int lessonToOpenID;

    private int loop_count = 0;

    private InterstitialAd interstitialAd = null;

    /**
     * Labels for rate values 1 to 5, chosen by the switch in getView next to the matching star
     * image.
     */
    private final String diff_very_easy = "very easy";
    private final String diff_easy = "easy";
    private final String diff_normal = "normal";
    private final String diff_hard = "hard";
    private final String diff_very_hard = "very hard";

    private Lesson chosenLesson;
    private RewardedVideoAd rewardedVideoAd;

    private LeavingAppDialog dialog;

    /**
     * Sizes in sp. These defaults stay in effect on screens of 400 dp or less, because Initiate
     * changes them only for taller screens.
     */
    private int lessonNameFontSize = 18;
    private int stepsFontSize = 12;
    private int difficultyFontSize = 12;

    /**
     * Top margin in pixels for the star image, applied in AdjustStarsImg. It stays 0 on screens of
     * 400 dp or less and on screens over 720 dp.
     */
    private int starsMarginTop;

    private int adjustHeight;
    private boolean adjusted;
    /**
     * Set by onRewarded and cleared by onPause; the rewarded close callback unlocks the lesson
     * only when it is true.
     */
    private boolean isRewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below depend on their order. Initiate inflates the layout that FillListView
        // searches for the list view. FillLessonList must fill, sort and index the lessons before
        // the adapter shows them.
        super.onCreate(savedInstanceState);
        // The stats sequence starts only while the STATS_COLLECTED preference is absent or false;
        // nothing shown here sets it.
        if (!getPreferences(Context.MODE_PRIVATE).getBoolean("STATS_COLLECTED", false)) {
            StatCollecter.StartCollectSequence(getPackageName(), this);
        }
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), getString(R.string.appsflyer_devkey));
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        Initiate();
        FillLessonList();
        FillListView();
    }

    private void Initiate() {

        // The window's title view is looked up before setContentView, and its parent is made
        // visible only when both exist.
        View v = getWindow().findViewById(android.R.id.title);
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null && parent instanceof View) {
                ((View) parent).setVisibility(View.VISIBLE);
            }
        }

        // The content view must be set before the banner and list lookups, or findViewById returns
        // null for them.
        setContentView(R.layout.h2d_layout);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The rewarded video instance is shared by every row's click handler. The interstitial
        // created here is replaced whenever a rewarded video fails to load.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        interstitialAd = new InterstitialAd(this);

        segoeui = Typeface.createFromAsset(getAssets(),
                "fonts/segoeui.ttf");
        segoeuib = Typeface.createFromAsset(getAssets(),
                "fonts/segoeuib.ttf");
        seguisb = Typeface.createFromAsset(getAssets(),
                "fonts/seguisb.ttf");

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts the display height in pixels to dp, rounding to nearest. For example, 1920 px
        // at density 3.0 gives 640 dp, so the middle branch applies.
        int heightDp = (int) (getWindowManager().getDefaultDisplay().getHeight() / dm.density + 0.5);
        int adjustDp;
        // Only the height adjustment is set here, so fonts keep their field defaults of 18/12/12
        // and the star margin stays 0.
        if (heightDp <= 400) {
            adjustDp = 32;
        } else if (heightDp > 720) {
            adjustDp = 90;
            lessonNameFontSize = 30;
            stepsFontSize = 18;
            difficultyFontSize = 20;
            starsMarginTop = 0;
        } else {
            adjustDp = 50;
            lessonNameFontSize = 18;
            stepsFontSize = 12;
            difficultyFontSize = 12;
            starsMarginTop = 18;
        }

        // Converts back to pixels with rounding. For example, 50 dp at density 3.0 gives 150 px.
        // This class never reads the result.
        adjustHeight = (int) (adjustDp * dm.density + 0.5);
    }

    @Override
    public void onBackPressed() {
        // Shows the leaving dialog instead of calling super, so the back key does not finish the
        // activity by itself.
        dialog = new LeavingAppDialog();
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Walks the XML pull events of the listdata resource. Each lesson start tag begins a record,
     * its child tags fill the cur values, and the lesson end tag adds a Lesson and resets them. A
     * name tag inside a lesson becomes the lesson name. A name tag outside any lesson is appended
     * to the list title with a leading space, and a series tag sets the title only while it still
     * has its initial value.
     */
    private void FillLessonList() {

        String currentName = "";
        String mainName = "";


        int curID = -1;
        int curSteps = -1;
        int curRate = -1;
        int curLock = -1;
        int curOrder = -1;
        // True between a lesson start tag and its end tag; it decides whether a name tag belongs
        // to a lesson or to the title.
        Boolean firstTime = false;

        XmlPullParser xpp = null;
        try {
            xpp = getResources().getXml(R.xml.listdata);
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {

                    case XmlPullParser.START_TAG:

                        switch (xpp.getName()) {
                            case "lesson":
                                // Takes the first attribute of the lesson tag whatever its name. A
                                // non-numeric value throws NumberFormatException, which the catch
                                // blocks here do not handle.
                                curID = Integer.valueOf(xpp.getAttributeValue(0));
                                firstTime = true;
                                break;
                            case "name":
                                if (firstTime) {
                                    currentName = xpp.nextText();
                                } else {
                                    Log.i("debug", "adding mainName");
                                    mainName += " " + xpp.nextText();
                                }
                                break;
                            case "steps":
                                // nextText reads the element's text and leaves the parser on its
                                // end tag. The next() at the bottom of the loop then moves past
                                // it, so only tags such as lesson, which are not read this way,
                                // reach the END_TAG case.
                                curSteps = Integer.valueOf(xpp.nextText());
                                break;
                            case "rate":
                                curRate = Integer.valueOf(xpp.nextText());
                                break;
                            case "lock":
                                curLock = Integer.valueOf(xpp.nextText());
                                break;
                            case "order":
                                curOrder = Integer.valueOf(xpp.nextText());
                                break;
                            case "series":

                                Log.i("debug", "setting mainName series");
                                if (mainName == ""){
                                    mainName = xpp.nextText();
                                }
                                break;
                        }

                        break;
                    case XmlPullParser.TEXT:

                        break;

                    case XmlPullParser.END_TAG:

                        // Matches any end tag whose name contains the substring "lesson", not only
                        // an exact lesson tag.
                        if (xpp.getName().contains("lesson")) {
                            // Any child tag that was missing leaves its value at -1, which getView
                            // treats as absent for steps and rate.
                            lessons.add(new Lesson(curID, currentName, curSteps, curRate, curLock, curOrder));
                            curID = -1;
                            currentName = "";
                            curSteps = -1;
                            curRate = -1;
                            curLock = -1;
                            curOrder = -1;
                            firstTime = false;
                        }
                        break;
                }
                xpp.next();
            }
            Log.i("debug", mainName);
            // The title is set only when parsing reaches the end of the document. After an
            // exception, the lessons parsed so far are kept and still sorted below.
            setTitle(mainName);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sorts by order, ascending. Collections.sort is stable, so lessons with equal order keep
        // their XML order. Lessons with no order tag keep -1 and sort ahead of any with a
        // non-negative order.
        Collections.sort(lessons, new Comparator<Lesson>() {
            @Override
            public int compare(Lesson lhs, Lesson rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });

        // Each lesson's index is its position after sorting; getView unlocks the lessons at
        // indexes 0 to 3 automatically.
        for (int i = 0; i < lessons.size(); i++) {
            lessons.get(i).setIndex(i);
        }

    }

    private void FillListView() {
        // The adapter wraps the same lessons list, so it shows the sorted order.
        ArrayAdapter<Lesson> adapter = new H2DListAdapter();
        ListView list = (ListView) findViewById(R.id.lessonsList);
        list.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        rewardedVideoAd.pause();
        adView.pause();
        // Clearing the flag here means a reward counts only if onRewarded sets the flag again
        // after the latest pause.
        isRewarded = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedVideoAd.resume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        rewardedVideoAd.destroy();
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Mode 0 hides the lock and mode 1 shows it. INVISIBLE keeps the icon's space in the row, and
     * any other mode leaves the icon as it was.
     */
    public void LockLesson(View view, int mode) {
        ImageView locker = (ImageView) view.findViewById(R.id.locker);
        if (mode == 0) {
            locker.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            locker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each Lesson to a lesson_item row, and attaches the unlock and ad flow to the row's
     * click.
     */
    private class H2DListAdapter extends ArrayAdapter<Lesson> {
        H2DListAdapter() {
            super(H2DActivity.this, R.layout.lesson_item, lessons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Fields below are set only when the lesson has a value, so a
            // recycled row keeps the earlier lesson's content for any value this lesson lacks.
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.lesson_item, parent, false);
            }
            final Lesson currentLesson = lessons.get(position);

            ImageView img = (ImageView) itemView.findViewById(R.id.lesson_icon);
            Drawable d = null;
            try {
                String id;
                // Pads ids under 10 to two digits. Id 7 opens lessons/lesson07/icon.png and id 12
                // opens lessons/lesson12/icon.png.
                if (currentLesson.getId() < 10) {
                    id = "0" + String.valueOf(currentLesson.getId());
                } else {
                    id = String.valueOf(currentLesson.getId());
                }
                // If the asset can't be opened, the exception is printed and d stays null. The row
                // then only logs an error and keeps whatever image it had.
                d = Drawable.createFromStream(getAssets().open("lessons/lesson" + id + "/icon.png"), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (d != null) {
                img.setImageDrawable(d);
            } else {
                Log.e("howtodraw::H2DActivity", "Failed to load icon of lessonID: " + currentLesson.getId());
            }

            if (!currentLesson.getName().equals("")) {
                final TextView text = (TextView) itemView.findViewById(R.id.lesson_text_lesson_name);
                text.setText(currentLesson.getName());
                text.setTypeface(segoeuib);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, lessonNameFontSize);
            }
            if (currentLesson.getSteps() != -1) {
                final TextView text_steps = (TextView) itemView.findViewById(R.id.lesson_text_steps);
                text_steps.setText(currentLesson.getSteps() + " STEPS");
                text_steps.setTypeface(seguisb);
                text_steps.setTextSize(TypedValue.COMPLEX_UNIT_SP, stepsFontSize);
            }
            if (currentLesson.getRate() != -1) {
                ImageView rateImg = (ImageView) itemView.findViewById(R.id.lesson_rate);
                TextView txt = (TextView) itemView.findViewById(R.id.textDifficulty);
                txt.setTypeface(segoeuib);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, difficultyFontSize);
                // Rates outside 1 to 5 set no image or label, though the label font and star
                // sizing are still applied.
                switch (currentLesson.getRate()) {
                    case 1:
                        rateImg.setImageDrawable(getResources().getDrawable(R.drawable.rate1));
                        txt.setText(diff_very_easy);
                        break;
                    case 2:
                        rateImg.setImageDrawable(getResources().getDrawable(R.drawable.rate2));
                        txt.setText(diff_easy);
                        break;
                    case 3:
                        rateImg.setImageDrawable(getResources().getDrawable(R.drawable.rate3));
                        txt.setText(diff_normal);
                        break;
                    case 4:
                        rateImg.setImageDrawable(getResources().getDrawable(R.drawable.rate4));
                        txt.setText(diff_hard);
                        break;
                    case 5:
                        rateImg.setImageDrawable(getResources().getDrawable(R.drawable.rate5));
                        txt.setText(diff_very_hard);
                        break;
                }
                AdjustStarsImg(rateImg);
            }
            int lockMode = -1;

            // The preference key is the lesson id as text, and true means unlocked. Lessons at
            // sorted indexes 0 to 3 are unlocked and saved the first time they are drawn. For
            // example, a lesson at index 5 with id 12 stays locked until key "12" is true.
            final SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            if (sharedPref.getBoolean(String.valueOf(currentLesson.getId()), false)) {
                lockMode = 0;
            } else {
                if (currentLesson.getIndex() < 4) {
                    lockMode = 0;
                    sharedPref.edit().putBoolean(String.valueOf(currentLesson.getId()), true).apply();
                } else {
                    // The same key was read as false just above, so this branch gives lock mode 1
                    // unless the value changed in between.
                    if (sharedPref.getBoolean(String.valueOf(currentLesson.getId()), false)) {
                        lockMode = 0;
                    } else {
                        lockMode = 1;
                    }
                }
            }

            LockLesson(itemView, lockMode);
            // The click reads the preference at tap time rather than the lock mode above. An
            // unlock saved after the row was drawn therefore takes effect at once.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedPref.getBoolean(String.valueOf(currentLesson.getId()), false)) {
                        Intent intent = new Intent(H2DActivity.this, H2DLessonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", currentLesson.getId());
                        bundle.putInt("steps", currentLesson.getSteps());
                        bundle.putString("name", currentLesson.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        chosenLesson = currentLesson;
                        lessonToOpenID = currentLesson.getId();

                        new AlertDialog.Builder(H2DActivity.this).
                                setMessage("To unlock this lesson watch an ad").
                                setTitle("This lesson is locked").setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An indeterminate progress dialog. It is dismissed when
                                        // the video loads, when the reward arrives, or by the
                                        // interstitial callbacks.
                                        final ProgressDialog progressDialog = ProgressDialog.show(H2DActivity.this, "Loading", "Ad is loading..", true);
                                        // Sets a new listener on the shared instance for each
                                        // confirmed tap, replacing the previous one. The listener
                                        // captures this row's lesson, the progress dialog and the
                                        // preferences.
                                        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                            @Override
                                            public void onRewardedVideoAdLoaded() {
                                                progressDialog.dismiss();
                                                // The video is shown as soon as it loads, with no
                                                // further tap from the user.
                                                rewardedVideoAd.show();
                                            }

                                            @Override
                                            public void onRewardedVideoAdOpened() {

                                            }

                                            @Override
                                            public void onRewardedVideoStarted() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdClosed() {
                                                // The lesson is saved as unlocked and opened only if
                                                // a reward arrived since the last pause. Closing the
                                                // video earlier leaves the lesson locked and opens
                                                // nothing.
                                                if (isRewarded) {
                                                    sharedPref.edit().putBoolean(String.valueOf(currentLesson.getId()), true).apply();
                                                    Intent intent = new Intent(H2DActivity.this, H2DLessonActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("id", currentLesson.getId());
                                                    bundle.putInt("steps", currentLesson.getSteps());
                                                    bundle.putString("name", currentLesson.getName());
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onRewarded(RewardItem rewardItem) {
                                                progressDialog.dismiss();
                                                isRewarded = true;
                                            }

                                            @Override
                                            public void onRewardedVideoAdLeftApplication() {

                                            }

                                            @Override
                                            public void onRewardedVideoAdFailedToLoad(int i) {

                                                // Falls back to a new interstitial each time the
                                                // rewarded video fails to load, replacing the field
                                                // so the show call below uses this instance.
                                                interstitialAd = new InterstitialAd(H2DActivity.this);
                                                interstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
                                                interstitialAd.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdClosed() {
                                                        super.onAdClosed();
                                                        progressDialog.dismiss();
                                                        // Closing the interstitial saves the unlock and
                                                        // opens the lesson; nothing in this callback checks
                                                        // how long the ad was watched.
                                                        sharedPref.edit().putBoolean(String.valueOf(currentLesson.getId()), true).apply();
                                                        Intent intent = new Intent(H2DActivity.this, H2DLessonActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("id", currentLesson.getId());
                                                        bundle.putInt("steps", currentLesson.getSteps());
                                                        bundle.putString("name", currentLesson.getName());
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(int errorCode) {
                                                        super.onAdFailedToLoad(errorCode);
                                                        // If the interstitial also fails, the lesson opens
                                                        // without being saved as unlocked, so it is still
                                                        // locked next time.
                                                        progressDialog.dismiss();
                                                        Intent intent = new Intent(H2DActivity.this, H2DLessonActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("id", currentLesson.getId());
                                                        bundle.putInt("steps", currentLesson.getSteps());
                                                        bundle.putString("name", currentLesson.getName());
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onAdLoaded() {
                                                        super.onAdLoaded();
                                                        progressDialog.dismiss();
                                                        // The progress dialog is dismissed before the
                                                        // interstitial shows, so the two never appear
                                                        // together.
                                                        interstitialAd.show();
                                                    }
                                                });
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                interstitialAd.loadAd(adRequest);
                                            }
                                        });
                                        // The load starts only after the listener is attached, so
                                        // the load and failure callbacks reach this row's
                                        // handlers.
                                        rewardedVideoAd.loadAd(getString(R.string.admob_video_id), new AdRequest.Builder().build());
                                    }
                                }).
                                setNegativeButton("Cancel", null).show();
                    }
                }
            });

            return itemView;
        }

        /**
         * Sizes the star image to a quarter of the screen width. The height keeps the aspect ratio
         * of the rate1 bitmap, so every rate image gets the same box. For example, a 1080 px wide
         * screen gives 270 px, and a 200 by 40 bitmap (ratio 5) then gives a height of 54 px.
         */
        private void AdjustStarsImg(ImageView img) {
            BitmapDrawable starsImg = (BitmapDrawable) getResources().getDrawable(R.drawable.rate1);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (starsImg != null) {
                img.getLayoutParams().width = (int) (metrics.widthPixels * 0.25f);
                img.getLayoutParams().height =
                        (int) (img.getLayoutParams().width
                                / (starsImg.getBitmap().getWidth() / (float) starsImg.getBitmap().getHeight()));
                // Copies the computed width and height into new RelativeLayout params so the rules
                // and top margin below can be applied. The margin is in pixels and is taken from
                // starsMarginTop.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img.getLayoutParams());
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0, starsMarginTop, 0, 0);
                img.setLayoutParams(layoutParams);
            }
        }
    }
}
