/*
 * Groups stateless helpers used across the app: screen size and dp conversion, toasts, time
 * formatting, three variants of a one-button modal dialog, stream protocol and connection type
 * classification, the app version, and a capabilities broadcast to a TV launcher. Each dialog
 * helper puts a layout into a full-height themed Dialog and fills it from its arguments. The
 * button tap goes to an OnCustomButtonClickListener before the dialog is cancelled. No state is
 * kept between calls apart from the public menu icon array.
 */
package com.evberen.yuppflix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;

import java.util.HashMap;

public class Utils {

    /**
     * Menu icon drawables in display order: search, home, movies, TV shows, account.
     */
    public static int[] menuIconsArray = {R.drawable.ic_search, R.drawable.ic_home, R.drawable.ic_movies, R.drawable.ic_tv_shows, R.drawable.ic_account};


    private Utils() {
    }

    /**
     * Fills a Point with the default display's size in pixels, where x is the width and y is the
     * height.
     */
    public static Point getDisplaySize(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    /**
     * Scales by screen density and rounds to the nearest pixel; for example, 10 dp at density 1.5
     * gives 15.
     */
    public static int convertDpToPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    // Formats as [h:]mm:ss; the hour part is left out when zero
    public static String formatMillis(int millis) {
        String result = "";
        // Splits the value by integer division. For 3,725,000 ms this gives 1 h and leaves
        // 125,000, then 2 min and leaves 5,000, then 5 s, so the result is "1:02:05". For 62,000
        // ms the result is "01:02".
        int hr = millis / 3600000;
        millis %= 3600000;
        int min = millis / 60000;
        millis %= 60000;
        // Milliseconds left over below one second are dropped, not rounded.
        int sec = millis / 1000;
        // Hours are not zero-padded, so 36,000,000 ms reads "10:00:00" and 7,200,000 ms reads
        // "2:00:00".
        if (hr > 0) {
            result += hr + ":";
        }

        // For any non-negative input this branch runs, so minutes always show as two digits.
        if (min >= 0) {
            if (min > 9) {
                result += min + ":";
            } else {
                result += "0" + min + ":";
            }
        }

        if (sec > 9) {
            result += sec;
        } else {
            result += "0" + sec;
        }
        return result;
    }

    /**
     * Builds a consent dialog that cannot be dismissed, using optional keys in inputHashMap: the
     * message, a consent id, and the privacy and cookie policy texts. A consent id of "0" shows
     * the agree row and disables the button until the checkbox is ticked. Any exception while
     * building the dialog is printed, and the dialog is not shown.
     */
    public static void showGDPRCustomDialog(Activity mActivity, final HashMap inputHashMap,
                                            final OnCustomButtonClickListener onCustomButtonClickListener) {

        try {
            final Dialog alertDialog = new Dialog(mActivity, R.style.style_custom_dialog_full_height);
            alertDialog.setContentView(R.layout.us_dialog_user_terms_and_condition_consent);
            // Color 0 is fully transparent, so only the layout's own drawing is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            TextView consentTerms = (TextView) alertDialog.findViewById(R.id.consentTerms);
            final CustomButton continueWatchingAction = (CustomButton) alertDialog.findViewById(R.id.action_continue_watching);
            CheckBox termsCheckBox = (CheckBox) alertDialog.findViewById(R.id.terms_checkbox);
            LinearLayout agree_term_layout = (LinearLayout) alertDialog.findViewById(R.id.agree_term_layout);
            if (inputHashMap != null) {

                if (inputHashMap.containsKey("dialog_key_message")){
                    consentTerms.setText((CharSequence) inputHashMap.get("dialog_key_message"));
                }

                if (inputHashMap.containsKey("dialog_key_customer_consent_id")){
                    // The value must be a String; any other type throws ClassCastException, which
                    // the outer catch handles, so no dialog appears.
                    if (((String)inputHashMap.get("dialog_key_customer_consent_id")).equalsIgnoreCase("0")) {
                        agree_term_layout.setVisibility(View.VISIBLE);
                        // While unfocusable the button cannot take focus, and the dimmed colour
                        // marks it as inactive until the checkbox is ticked.
                        continueWatchingAction.setFocusable(false);
                        continueWatchingAction.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
                    }else {
                        agree_term_layout.setVisibility(View.GONE);
                        continueWatchingAction.setFocusable(true);
                        continueWatchingAction.setTextColor(mActivity.getResources().getColor(R.color.white));
                    }
                }

                if (inputHashMap.containsKey("dialog_key_privacy_policy_url")){
                    ((TextView) alertDialog.findViewById(R.id.privacyPolicyURL)).setText((CharSequence) inputHashMap.get(
                            "dialog_key_privacy_policy_url"));
                    // Each policy row is set visible only when its key is present.
                    alertDialog.findViewById(R.id.privacyPolicyLayout).setVisibility(View.VISIBLE);
                }

                if (inputHashMap.containsKey("dialog_key_cookie_policy_url")){
                    ((TextView) alertDialog.findViewById(R.id.cookiePolicyURL)).setText((CharSequence) inputHashMap.get(
                            "dialog_key_cookie_policy_url"));
                    alertDialog.findViewById(R.id.cookiePolicyLayout).setVisibility(View.VISIBLE);
                }

            }

            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    // Repeats the consent check on each change. For consent id "0" the button
                    // follows the checkbox state; otherwise it is kept enabled.
                    if (inputHashMap != null && inputHashMap.containsKey("dialog_key_customer_consent_id")
                            && ((String)inputHashMap.get("dialog_key_customer_consent_id")).equalsIgnoreCase("0")) {
                        if (checked){
                            continueWatchingAction.setFocusable(true);
                            continueWatchingAction.setTextColor(mActivity.getResources().getColor(R.color.white));
                        } else{
                            continueWatchingAction.setFocusable(false);
                            continueWatchingAction.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
                        }
                    }else{
                        continueWatchingAction.setFocusable(true);
                        continueWatchingAction.setTextColor(mActivity.getResources().getColor(R.color.white));
                    }
                }
            });


            // The listener receives the button itself, with the continue-watching string as its
            // tag.
            continueWatchingAction.setTag(mActivity.getResources().getString(R.string.action_continue_watching));
            continueWatchingAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCustomButtonClickListener != null) {
                        onCustomButtonClickListener.onCustomButtonClicked(continueWatchingAction);
                    }
                    // The callback runs first and then the dialog is cancelled; a null listener
                    // just closes it.
                    alertDialog.cancel();
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor back can close the dialog, so the button is the only
            // way out.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-button modal dialog with an optional image and a message; the button calls the
     * listener and then closes the dialog.
     */
    public static void showCustomDialog(Activity mActivity, int dialogImageResource, String dialogMessage,
                                        final OnCustomButtonClickListener onCustomButtonClickListener) {
        // Any failure while building the dialog is silently dropped, and nothing is shown.
        try {
            final Dialog alertDialog = new Dialog(mActivity, R.style.style_custom_dialog_full_height);
            alertDialog.setContentView(R.layout.layout_custom_dialog_single_action);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            AppCompatImageView dialogImage = (AppCompatImageView) alertDialog.findViewById(R.id.dialogImage);
            // -1 means no image
            if (dialogImageResource == -1) {
                dialogImage.setVisibility(View.GONE);
            } else {
                dialogImage.setBackgroundResource(dialogImageResource);
            }

            YuppTextView dialogMessageTextView = (YuppTextView) alertDialog.findViewById(R.id.dialogMessage);
            dialogMessageTextView.setText(dialogMessage);

            final CustomButton dialogAction = (CustomButton) alertDialog.findViewById(R.id.dialogAction);
            dialogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A null listener, or one that throws, is ignored, so the dialog still
                        // closes.
                        onCustomButtonClickListener.onCustomButtonClicked(dialogAction);
                    } catch (Exception e) {
                    }
                    alertDialog.cancel();
                }
            });

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same layout as showCustomDialog, with the image always hidden and actionLabel used
     * as both the button text and its tag.
     */
    public static void showCustomDialogWithoutImage(Activity mActivity, String dialogMessage, String actionLabel,
                                                    final OnCustomButtonClickListener onCustomButtonClickListener) {
        try {
            final Dialog alertDialog = new Dialog(mActivity, R.style.style_custom_dialog_full_height);
            alertDialog.setContentView(R.layout.layout_custom_dialog_single_action);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            AppCompatImageView dialogImage = (AppCompatImageView) alertDialog.findViewById(R.id.dialogImage);
            dialogImage.setVisibility(View.GONE);

            YuppTextView dialogMessageTextView = (YuppTextView) alertDialog.findViewById(R.id.dialogMessage);
            dialogMessageTextView.setText(dialogMessage);

            final CustomButton dialogAction = (CustomButton) alertDialog.findViewById(R.id.dialogAction);
            dialogAction.setText(actionLabel);
            dialogAction.setTag(actionLabel);

            dialogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onCustomButtonClickListener.onCustomButtonClicked(dialogAction);
                    } catch (Exception e) {

                    }
                    alertDialog.cancel();
                }
            });
            // Unlike the other dialogs, the cancel flags keep the Dialog defaults, so back can
            // dismiss this one without calling the listener.
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Classifies by the first substring match, checked in the order .f4m, .m3u8, .mp4, anywhere in
     * the URL including the query; for example, "a.m3u8?f=b.mp4" gives "HLS". A null URL throws
     * NullPointerException.
     */
    public static String getStreamProtocol(String mStreamURl) {
        String mSStreamProtocol;
        if (mStreamURl.contains(".f4m")) {
            mSStreamProtocol = "HDS";
        } else if (mStreamURl.contains(".m3u8")) {
            mSStreamProtocol = "HLS";
        } else if (mStreamURl.contains(".mp4")) {
            mSStreamProtocol = "HTTP";
        } else {
            mSStreamProtocol = "others";
        }
        return mSStreamProtocol;
    }

    /**
     * Returns the package's versionName, or "android" only when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "android";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * Maps the active network to "Ethernet" or "Wifi". A null context, no active network, or any
     * other type such as mobile data gives "Other".
     */
    public static String getConnectionType(Context context) {
        String connectionType = null;

        if (context == null) {
            connectionType = "Other";
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "Other";
            }
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    connectionType = "Ethernet";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectionType = "Wifi";
                    break;
                default:
                    connectionType = "Other";
                    break;
            }
        }
        return connectionType;
    }

    /**
     * Tells the launcher package named below which activity to open for this app. Logged-in users
     * get play-intent extras that point at PlayerActivity; everyone else gets sign-in extras that
     * point at DetailsActivity. Both use the VIEW action with new-task and clear-top flags.
     */
    public static void broadcastCapabilities(Context context) {
        PreferenceUtils preferenceUtils = PreferenceUtils.instance(context);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage("com.amazon.tv.launcher");
        broadcastIntent.setAction("com.amazon.device.CAPABILITIES");

        // The preference is read on each call, so the broadcast reflects the login state at that
        // moment.
        if (preferenceUtils.getBooleanPreference("pref_key_user_logged_in")) {
            YuppLog.e("Utils", "#broadcastCapabilities::PLAY_INTENT");
            broadcastIntent.putExtra("amazon.intent.extra.PLAY_INTENT_ACTION", "android.intent.action.VIEW");
            broadcastIntent.putExtra("amazon.intent.extra.PLAY_INTENT_PACKAGE", "com.evberen.yuppflix.androidtv");
            broadcastIntent.putExtra("amazon.intent.extra.PLAY_INTENT_CLASS", "com.evberen.yuppflix.ui.activity.PlayerActivity");
            broadcastIntent.putExtra("amazon.intent.extra.PLAY_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            YuppLog.e("Utils", "#broadcastCapabilities::SIGN_IN_INTENT");
            broadcastIntent.putExtra("amazon.intent.extra.SIGNIN_INTENT_ACTION", "android.intent.action.VIEW");
            broadcastIntent.putExtra("amazon.intent.extra.SIGNIN_INTENT_PACKAGE", "com.evberen.yuppflix.androidtv");
            broadcastIntent.putExtra("amazon.intent.extra.SIGNIN_INTENT_CLASS", "com.evberen.yuppflix.ui.activity.DetailsActivity");
            broadcastIntent.putExtra("amazon.intent.extra.SIGNIN_INTENT_FLAGS", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // These extras are sent in both states.
        broadcastIntent.putExtra("amazon.intent.extra.PARTNER_ID", "PARTNER_ID_PLACEHOLDER");
        broadcastIntent.putExtra("amazon.intent.extra.DATA_EXTRA_NAME", "content_id");
        broadcastIntent.putExtra("amazon.intent.extra.DISPLAY_NAME", "YuppFlix");
        // sendBroadcast returns at once; nothing here waits for or checks delivery.
        context.sendBroadcast(broadcastIntent);
    }
}
