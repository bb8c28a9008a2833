/*
 * Runs one earning task, picked by where Constant.adCount falls among cumulative impression, click
 * and video thresholds, then credits the wallet through LoadUpdate. Impression mode credits
 * Constant.adImpression when a countdown started by the first loaded banner ends. Click mode
 * credits Constant.adClick in onResume if the user left through a banner and a 30-second timer
 * finished before returning. Video mode credits Constant.adVideo when a rewarded video closes
 * after granting its reward. A successful credit shows a dialog whose OK sets Constant.isLoadTask
 * and closes the screen.
 */
package com.velvatro.primecash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velvatro.utils.Constant;
import com.velvatro.utils.JSONParser;
import com.velvatro.utils.Method;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView textView, textView_time;
    View view;
    /**
     * These flags are shared by listeners, timers and lifecycle methods: isLoad lets the countdown
     * start once, isView is true only in impression mode, isGoneForAd and isTimeOver track a
     * banner click, and isRewarded records that the video granted its reward.
     */
    Boolean isLoad = false, isTimeOver = false, isGoneForAd = false, isRewarded = false, isView = false;
    RewardedVideoAd rewardedVideoAd;
    ProgressDialog progressDialog;
    Method method;
    CountDownTimer countDownTimer, adViewCounter;
    CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ad);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This is the same test as the impression branch below; the banner listeners read it so
        // that only impression mode starts the countdown.
        isView = Constant.adCount <= Constant.adImpressionCount;

        textView = (TextView) findViewById(R.id.tv_ad);
        textView_time = (TextView) findViewById(R.id.tv_time);
        AdView mAdView = (AdView) findViewById(R.id.adView_ad1);
        AdView mAdView1 = (AdView) findViewById(R.id.adView_ad2);
        AdView mAdView2 = (AdView) findViewById(R.id.adView_ad3);
        view = findViewById(R.id.view);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(100f);

        method = new Method(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating...");
        progressDialog.setCancelable(false);

        // Counts down Constant.timer milliseconds in one-second steps, moving the ring and the
        // seconds label. When it ends, the impression amount is sent only if the network is
        // available; otherwise a toast is shown and nothing is retried.
        countDownTimer = new CountDownTimer(Constant.timer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgressWithAnimation(getPercentage((int) millisUntilFinished));
                textView_time.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                textView_time.setText("0");
                progressBar.setProgressWithAnimation(0f);

                if (method.isNetworkAvailable()) {
                    try {
                        new LoadUpdate().execute(String.valueOf(Constant.adImpression), "Impression");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AdActivity.this, "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Tracks whether the user stayed away on a clicked ad for 30 seconds
        adViewCounter = new CountDownTimer(30000, 1000) {

            // Each tick clears isTimeOver, so a new 30-second run starts from false even if an
            // earlier run had finished.
            public void onTick(long millisUntilFinished) {
                isTimeOver = false;
            }

            // Only a run that completes without being cancelled by onResume sets this, and that is
            // what lets the click count.
            public void onFinish() {
                isTimeOver = true;
            }
        };

        // All three banners share the same listener logic: a click that leaves the app starts the
        // 30-second timer, and whichever banner loads first starts the impression countdown when
        // isView is true.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                isGoneForAd = true;
                adViewCounter.start();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // isLoad stops the second and third banners from restarting the countdown.
                if (!isLoad && isView) {
                    isLoad = true;
                    countDownTimer.start();
                }
                super.onAdLoaded();
            }
        });

        mAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                isGoneForAd = true;
                adViewCounter.start();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                if (!isLoad && isView) {
                    isLoad = true;
                    countDownTimer.start();
                }
                super.onAdLoaded();
            }
        });

        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                isGoneForAd = true;
                adViewCounter.start();
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                if (!isLoad && isView) {
                    isLoad = true;
                    countDownTimer.start();
                }
                super.onAdLoaded();
            }
        });

        // The thresholds are cumulative. With, say, 5 impressions, 3 clicks and 2 videos, adCount
        // up to 5 selects impression mode, 6 to 8 click mode and 9 to 10 video mode. Above 10 no
        // branch runs and no ad is requested here.
        if (Constant.adCount <= Constant.adImpressionCount) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            AdRequest adRequest1 = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest1);

            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest2);

            textView.setText("Please wait " + (Constant.timer / 1000) + " second to earn");
            // Setting an empty listener makes the view clickable, so it takes taps and does
            // nothing with them while the countdown runs.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (Constant.adCount <= (Constant.adImpressionCount + Constant.adClickCount)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            AdRequest adRequest1 = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest1);

            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest2);

            // Click mode loads the same banners, but isView is false here, so loading starts no
            // countdown; earning depends on the leave-and-return path in onResume.
            textView.setText("Click any one to earn and watch ad for 30 seconds to earn");
        } else if (Constant.adCount <= (Constant.adImpressionCount + Constant.adClickCount + Constant.adVideoCount)) {

            initRewardedAd();
            textView.setText("Watch full video");
            // When adCount sits exactly on the last video slot it is reset to 0, so the next visit
            // starts over in impression mode; in the example above, adCount 10 resets.
            if (Constant.adCount == (Constant.adImpressionCount + Constant.adClickCount + Constant.adVideoCount)) {
                Constant.adCount = 0;
            }
        }


    }

    /**
     * Converts remaining milliseconds to a truncated whole percentage of Constant.timer; with a
     * 10000 ms timer and 4000 ms left it gives 40.
     */
    private int getPercentage(int pro) {
        int a = (int) (((double) pro / Constant.timer) * 100);
        Log.e("ssss", a + "");
        return a;
    }

    /**
     * The home arrow goes back, and the item is still passed to the superclass afterward.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends one credit to the wallet endpoint, with the amount and type label appended to the URL
     * after the current user's id.
     */
    public class LoadUpdate extends AsyncTask<String, String, Boolean> {
        private String errorCode = "", error = "Something went wrong, please try again";
        /**
         * success stays 0 if the request or parsing fails, so any failure ends in the error toast
         * with the default message.
         */
        int success;
        private String amount, type;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // The task expects the amount first and the type second; with fewer than two arguments
            // this throws before the try block.
            amount = param[0];
            type = param[1];
            List<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            // The request is a GET that carries all its data in the URL; the params list is sent
            // empty.
            String json_string = jParser.makeHttpRequest(Constant.URL_WALLET_UPDATE_1 + Constant.itemUser.getId() + Constant.URL_WALLET_UPDATE_2 + amount + Constant.URL_WALLET_UPDATE_3 + type,
                    "GET", params);

            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);
                // Only a zero success value carries a server error message; any other value keeps
                // the default text, and only exactly 1 counts as success below.
                if (success == 0) {
                    error = json.getString(Constant.TAG_ERROR);
                }
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            progressDialog.dismiss();

            if (success == 1) {
                openAlert();
            } else {
                Toast.makeText(AdActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which sets Constant.isLoadTask and
     * closes the activity.
     */
    private void openAlert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(AdActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(AdActivity.this);
        }
        builder.setTitle("Ad View");
        builder.setMessage("Ad Successfully Viewed");
        builder.setCancelable(false);
        builder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Constant.isLoadTask = true;
                finish();
            }
        });
        builder.show();
    }

    /**
     * The listener is registered before the video is requested. The video is shown as soon as it
     * loads, and the wallet is credited only on close after onRewarded has fired.
     */
    private void initRewardedAd() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdActivity.this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                showRewardedVideo();
                Log.e("ad", "loaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("ad", "opened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.e("ad", "started");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("ad", "closed");
                // isRewarded is cleared after every close, so a video closed early earns nothing
                // and a later one must earn its own reward; with no network the credit is skipped
                // without a message.
                if (isRewarded) {
                    if (method.isNetworkAvailable()) {
                        try {
                            new LoadUpdate().execute(String.valueOf(Constant.adVideo), "Install");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                isRewarded = false;
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.e("ad", "rewarded");
                isRewarded = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e("ad", "left");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e("ad", "failed");
            }
        });
        loadRewardedAd();
    }

    /**
     * Skips the request when a video is already loaded; otherwise it requests the unit id from the
     * admob_reward string, with an extras bundle for the AdMob adapter.
     */
    private void loadRewardedAd() {
        if (!rewardedVideoAd.isLoaded()) {
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            rewardedVideoAd.loadAd(getString(R.string.admob_reward), adRequest);
        }
    }

    private void showRewardedVideo() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Stops the impression countdown when the screen leaves the foreground; since isLoad stays
     * true, no later banner load restarts it.
     */
    @Override
    protected void onPause() {
        countDownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, including after a banner click. It cancels the 30-second
     * timer first, so the click is credited only if that timer had already finished while the user
     * was away.
     */
    @Override
    protected void onResume() {
        Log.e("time", "no no no");
        adViewCounter.cancel();

        if (isGoneForAd) {
            Log.e("time", "no");
            if (isTimeOver) {
                Log.e("time", "yes");
                if (method.isNetworkAvailable()) {
                    // The flag is cleared before the request so later resumes do not credit the
                    // same click again; if the network is missing, the flag stays set and the next
                    // resume with network tries again.
                    isGoneForAd = false;
                    new LoadUpdate().execute(String.valueOf(Constant.adClick), "Click");
                }
            }
        }
        super.onResume();
    }
}
