/*
 * Builds a TV intro screen from an intro JSON kept in preferences: a summary area with a
 * background image, pricing text and button labels, then a list of feature rows, each with an icon
 * and a caption. onCreate binds the views, attaches the listeners and only then parses the JSON,
 * because parsing writes into views that must already be bound. Each of the three buttons logs an
 * analytics event named after its current label, then navigates to sign-in, sign-up or home. D-pad
 * keys scroll the page with a 500 ms animation between the top and the scroll view's height. A
 * shared flag swallows key events while that animation runs.
 */
package com.evberen.yuppflix.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.base.data.model.Button;
import com.evberen.base.data.model.Summary;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroPageActivity extends Activity {

    /**
     * Used only as the log tag in loadImage.
     */
    private final String TAG = "[YuppFlix_TV] : " + IntroPageActivity.class.getSimpleName();

    private Context mContext;
    private Activity mActivity;
    private PreferenceUtils preferenceUtils;
    /**
     * introJSON is read once in initActivity; backgroundImageURL is set in parseSummaryJSON just
     * before setSummaryRelativeLayoutBackground reads it.
     */
    private String introJSON, backgroundImageURL;
    /**
     * Display size in pixels, later used as the target size of the background bitmap.
     */
    private int screen_width, screen_height;

    private ScrollView scroll_view;
    private RelativeLayout summary_relative_layout;
    private CustomButton action_signin, action_free_trial, action_browse_catalogue;
    /**
     * Starts true, is cleared on the first animation frame and is set again when the animation
     * ends; while false, onKey returns true for every key so focus cannot move mid-scroll.
     */
    private boolean enableKeyListener = true;

    private YuppTextView pricing_summary_text;
    private ImageView image_scroll_up, watchOnMultipleDevicesImageView;
    private LinearLayout features_linear_layout;

    //On Click Listener for Intro Page
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Labels are read from the buttons at click time, so if parseSummaryJSON replaced them
            // with server text, the event names use that text.
            switch (view.getId()) {
                case R.id.action_signin:
                    trackLocalyticsEvents(action_signin.getText().toString());
                    NavigationUtil.instance(mActivity).navigateToSignIn(false);
                    break;
                case R.id.action_free_trial:
                    // Stores the flow name, for example EVENT_INTRO followed by a label "Start
                    // Trial", before the same name is tracked and sign-up opens.
                    preferenceUtils.setStringPreference("pref_key_localytics_event_flow", YFLocalytics.EVENT_INTRO + action_free_trial.getText().toString());
                    trackLocalyticsEvents(action_free_trial.getText().toString());
                    NavigationUtil.instance(mActivity).navigateToSignUp();
                    break;
                case R.id.action_browse_catalogue:
                    trackLocalyticsEvents(action_browse_catalogue.getText().toString());
                    NavigationUtil.instance(mActivity).navigateToHome();
                    break;
            }
        }
    };

    //Key Listener
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isHandled = false;
            if (enableKeyListener) {
                switch (v.getId()) {
                    case R.id.action_free_trial:
                    case R.id.action_browse_catalogue:

                        // Only a key-down of DPAD_DOWN on these two buttons scrolls; for example,
                        // with scrollY 0 and a view height of 1080, the animator feeds values from
                        // 0 to 1080 into scrollTo over 500 ms.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            ValueAnimator realSmoothScrollAnimation = ValueAnimator.ofInt(scroll_view.getScrollY(), scroll_view.getHeight());
                            realSmoothScrollAnimation.setDuration(500);
                            realSmoothScrollAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(final ValueAnimator animation) {
                                    // Cleared inside the update callback rather than before start,
                                    // so the flag turns false on the first frame.
                                    enableKeyListener = false;
                                    int scrollTo = (Integer) animation.getAnimatedValue();
                                    scroll_view.scrollTo(0, scrollTo);
                                }
                            });
                            realSmoothScrollAnimation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    enableKeyListener = true;

                                }
                            });

                            realSmoothScrollAnimation.start();
                            // Focus moves to the scroll-up image at once, without waiting for the
                            // animation to finish.
                            image_scroll_up.requestFocus();
                            isHandled = true;
                        }
                        break;
                    case R.id.image_scroll_up:
                        // DPAD_UP animates back from the current offset to 0 and returns focus to
                        // the free-trial button.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                            ValueAnimator realSmoothScrollAnimation = ValueAnimator.ofInt(scroll_view.getScrollY(), 0);
                            realSmoothScrollAnimation.setDuration(500);
                            realSmoothScrollAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(final ValueAnimator animation) {
                                    enableKeyListener = false;
                                    int scrollTo = (Integer) animation.getAnimatedValue();
                                    scroll_view.scrollTo(0, scrollTo);
                                }
                            });
                            realSmoothScrollAnimation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    enableKeyListener = true;
                                }
                            });

                            realSmoothScrollAnimation.start();
                            action_free_trial.requestFocus();
                        }
                        // The scroll-up image consumes every key event
                        isHandled = true;
                        break;
                    // Every key reaching the scroll view itself is consumed while the flag is
                    // true.
                    case R.id.scroll_view:
                        isHandled = true;
                }
            } else {
                // Swallow key events while the scroll animation is running
                isHandled = true;
            }
            // Returning false leaves the event to default handling, so for example DPAD_UP or
            // DPAD_RIGHT on the free-trial button still moves focus normally.
            return isHandled;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intropage);
        // Must run first: the listener setup and the parsing both dereference the fields assigned
        // here.
        initActivity();
        setEventListener();
        parseIntroJSON();
    }

    private void initActivity() {
        mActivity = this;
        mContext = getApplicationContext();
        preferenceUtils = PreferenceUtils.instance(mContext);
        introJSON = preferenceUtils.getIntroJson();
        // Reads the default display's size into a Point, giving width in x and height in y.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        summary_relative_layout = (RelativeLayout) findViewById(R.id.summary_relative_layout);
        action_signin = (CustomButton) findViewById(R.id.action_signin);
        action_free_trial = (CustomButton) findViewById(R.id.action_free_trial);
        action_browse_catalogue = (CustomButton) findViewById(R.id.action_browse_catalogue);
        pricing_summary_text = (YuppTextView) findViewById(R.id.pricing_summary_text);
        image_scroll_up = (ImageView) findViewById(R.id.image_scroll_up);
        watchOnMultipleDevicesImageView = (ImageView) findViewById(R.id.watchOnMultipleDevicesImageView);
        features_linear_layout = (LinearLayout) findViewById(R.id.features_linear_layout);
        // Writes this flag as true every time the screen is created, before any parsing.
        preferenceUtils.setBooleanPreference("pref_key_skip_intro_page", true);
    }

    private void setEventListener() {
        action_free_trial.setOnClickListener(actionClickListener);
        action_browse_catalogue.setOnClickListener(actionClickListener);
        action_signin.setOnClickListener(actionClickListener);
        scroll_view.setOnKeyListener(onKeyListener);
        image_scroll_up.setOnKeyListener(onKeyListener);
        action_free_trial.setOnKeyListener(onKeyListener);
        action_browse_catalogue.setOnKeyListener(onKeyListener);
    }

    /**
     * Parse Intro JSON Response
     */
    private void parseIntroJSON() {
        // With a null or empty JSON nothing is parsed, and the layout keeps its default texts and
        // images.
        if (introJSON != null && introJSON.length() > 0) {
            try {
                JSONObject introResponseJSONObject = new JSONObject(introJSON);
                if (introResponseJSONObject != null) {
                    // optString yields an empty string when "summary" is absent, and that value is
                    // still passed to the summary parser.
                    parseSummaryJSON(introResponseJSONObject.optString("summary"));
                    JSONObject packageContentJSONObject = introResponseJSONObject.optJSONObject("packageContent");
                    // optJSONObject returns null when the key is missing or not an object;
                    // parsePackageContentJSON returns early in that case.
                    parsePackageContentJSON(packageContentJSONObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseSummaryJSON(String summaryJSONString) {
        // The parser result is either a Summary or is cast to the Error model, whose message is
        // shown in a toast.
        Object object = YuppFlixRequest.createInstance(mActivity).parsePackageSummaryResponse(summaryJSONString);
        if (object instanceof Summary) {
            Summary summary = (Summary) object;
            backgroundImageURL = summary.getBackgroundImage();
            setSummaryRelativeLayoutBackground();

            pricing_summary_text.setText(summary.getDescription().getText());
            // Buttons are matched on type, ignoring case; other types are skipped, the sign-in
            // label is never changed, and a repeated type means the last match wins.
            for (Button button : summary.getButtons()) {
                if (button.getButtonType().equalsIgnoreCase("freetrial")) {
                    action_free_trial.setText(button.getText());
                } else if (button.getButtonType().equalsIgnoreCase("browse")) {
                    action_browse_catalogue.setText(button.getText());
                }
            }
            // Gives D-pad navigation a starting point on the free-trial button once the labels are
            // set.
            action_free_trial.requestFocus();
        } else {
            Toast.makeText(mContext, ((com.evberen.base.data.model.Error) object).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void parsePackageContentJSON(JSONObject packageContentJSONObject) {
        if (packageContentJSONObject == null) {
            return;
        }
        try {
            // getJSONObject and getString throw when "description" or its "image" is absent, which
            // also skips every feature row.
            loadImage(watchOnMultipleDevicesImageView, packageContentJSONObject.getJSONObject("description").getString("image"));
            JSONArray featuresJSONArray = packageContentJSONObject.optJSONArray("features");
            // The null check ends the loop when "features" is absent; a feature lacking "image" or
            // "text" throws, so later rows are dropped while earlier ones stay added.
            for (int i = 0; featuresJSONArray != null && i < featuresJSONArray.length(); i++) {
                JSONObject featureJSONObject = featuresJSONArray.getJSONObject(i);
                addFeaturesToView(featureJSONObject.getString("image"), featureJSONObject.getString("text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFeaturesToView(String imageURL, String text) {
        // Inflated with no parent, so the layout params below are set by hand before adding the
        // row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_features, null);
        loadImage((AppCompatImageView) view.findViewById(R.id.feature_icon), imageURL);
        ((YuppTextView) view.findViewById(R.id.feature_text)).setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each row gets a bottom margin of the margin_default_20 dimension, converted to pixels by
        // getDimension.
        layoutParams.setMargins(0, 0, 0, (int) getApplicationContext().getResources().getDimension(R.dimen.margin_default_20));
        view.setLayoutParams(layoutParams);
        features_linear_layout.addView(view);
    }

    private void setSummaryRelativeLayoutBackground() {
        // Glide decodes a centre-cropped bitmap sized to the screen asynchronously; the background
        // is only set in onResourceReady, so a failed load leaves the layout's own background.
        Glide.with(mActivity).load(backgroundImageURL).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(screen_width, screen_height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                summary_relative_layout.setBackground(new GlideBitmapDrawable(mActivity.getResources(), resource));
            }
        });
    }

    private void loadImage(ImageView view, String url) {
        // Logs every requested URL at error level, then Glide loads into the view asynchronously.
        YuppLog.e(TAG, "loadImage - " + url);
        Glide.with(mActivity).load(url).into(view);
    }

    /**
     * Send Localytics Events
     */
    private void trackLocalyticsEvents(String actionLabel) {
        // The only attribute sent is the stored country; the event name is EVENT_INTRO followed by
        // the button label.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(YFLocalytics.ATTRIBUTE_COUNTRY, preferenceUtils.getCountry());
        YFLocalytics.getInstance().trackEvent(YFLocalytics.EVENT_INTRO + actionLabel, map);
    }
}
