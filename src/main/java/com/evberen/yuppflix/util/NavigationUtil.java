/*
 * Starts the app's screens from whichever Activity last passed itself to instance(), which stores
 * it in static fields and returns one shared object. Each navigate method builds an Intent for a
 * host activity and names the screen to show in the "landing_fragment" extra, along with that
 * screen's arguments. It then launches the Intent from the stored Activity, in some cases with
 * flags that clear the task or with a request code so the result comes back to that Activity. Call
 * instance() before each use, because the methods read whatever context was stored last.
 */
package com.evberen.yuppflix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;

import com.evberen.base.data.model.Data;
import com.evberen.base.data.model.Movie;
import com.evberen.base.data.model.PlayItem;
import com.evberen.base.data.model.Show;
import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.AccountActivity;
import com.evberen.yuppflix.ui.activity.DetailsActivity;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.activity.IntroPageActivity;
import com.evberen.yuppflix.ui.activity.MainActivity;
import com.evberen.yuppflix.ui.activity.PlayerActivity;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.widget.MovieCardView;

public class NavigationUtil {
    /**
     * Static, so for every user of the singleton these hold the context from the most recent
     * instance() call.
     */
    private static Activity mActivity;
    private final String TAG = "[YuppFlix_TV] : " + NavigationUtil.class.getSimpleName();
    private static Context mContext;
    /**
     * Reused by most navigate methods; the others build a local Intent instead.
     */
    private Intent mIntent;

    private static NavigationUtil INSTANCE = null;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException. The fade
     * override is applied to that Activity on every call, before any navigation, and the singleton
     * is created only on the first call.
     */
    public static NavigationUtil instance(Context mCon) {
        mContext = mCon;
        mActivity = (Activity) mContext;
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (INSTANCE == null) {
            INSTANCE = new NavigationUtil();
        }
        return INSTANCE;
    }

    public void navigateToIntroPage() {
        mIntent = new Intent(mContext, IntroPageActivity.class);
        // Clearing the task makes the intro screen the only activity, so back does not return to
        // earlier screens.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mIntent);
        // Called after startActivity so the fade replaces the default transition for this launch.
        mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void navigateToHome() {
        mIntent = new Intent(mContext, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mIntent);
        mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public void navigateToAccount() {
        mIntent = new Intent(mContext, AccountActivity.class);
        mContext.startActivity(mIntent);
        mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The card is optional. With a card, its thumbnail view becomes a shared element named "hero"
     * for the transition into the details screen. With null, the details screen opens with a plain
     * start.
     */
    public void navigateToMovieDetailsPage(Movie item, MovieCardView card, String navigationFrom) {
        Intent intent = new Intent(mContext, DetailsActivity.class);
        intent.putExtra("landing_fragment", Type.movie_details);
        intent.putExtra("Movie", item);
        intent.putExtra("nav_from", navigationFrom);
        if (card != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(mActivity, card.getThumbnailImageView(), "hero");
            Bundle bundle = options.toBundle();
            mActivity.startActivity(intent, bundle);
        } else {
            mActivity.startActivity(intent);
        }
    }

    public void navigateToTVShowDetailsPage(Show item, String navigationFrom) {
        mIntent = new Intent(mContext, DetailsActivity.class);
        mIntent.putExtra("landing_fragment", Type.tvshow_details);
        // Shows go under the same "Movie" key as movies; the landing_fragment value tells the
        // details screen which kind it holds.
        mIntent.putExtra("Movie", item);
        mIntent.putExtra("nav_from", navigationFrom);
        mActivity.startActivity(mIntent);
    }

    public void navigateToViewAll(String code, String sort, String title, Type viewAllType,
                                  String navigationFrom) {
        Intent intent = new Intent(mContext, SimpleActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("sort", sort);
        intent.putExtra("title", title);
        intent.putExtra("type", viewAllType);
        intent.putExtra("landing_fragment", Type.nav_viewAll);
        intent.putExtra("nav_from", navigationFrom);
        mActivity.startActivity(intent);
    }

    public void navigateToSearchViewAll(String title, Data data, Type viewAllType,
                                        String navigationFrom) {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("title", title);
        mIntent.putExtra("data", data);
        mIntent.putExtra("type", viewAllType);
        mIntent.putExtra("nav_type", Type.nav_search);
        mIntent.putExtra("landing_fragment", Type.nav_viewAll);
        mIntent.putExtra("nav_from", navigationFrom);
        mActivity.startActivity(mIntent);
    }

    public void navigateToPackageSubscription(int packageId) {
        mIntent = new Intent(mContext, SimpleActivity.class);
        // Here "code" holds an int, while navigateToViewAll puts a String under the same key, so
        // the receiver must read it by the type its landing fragment expects.
        mIntent.putExtra("code", packageId);
        mIntent.putExtra("landing_fragment", Type.nav_subscription);
        // Request code 111 returns the outcome to the stored Activity's onActivityResult.
        mActivity.startActivityForResult(mIntent, 111);
    }

    public void navigateToPaymentInfo() {
        mIntent = new Intent(mContext, FragmentHelperActivity.class);
        // Hosted by FragmentHelperActivity rather than SimpleActivity, with request code 112 below
        // for its result.
        mIntent.putExtra("nav_type", Type.nav_card_fromDetails);
        mIntent.putExtra("landing_fragment", Type.nav_card);
        mActivity.startActivityForResult(mIntent, 112);
    }

    public void navigateToLanguageSelection(Type navigatedFrom) {
        // Declares a local that hides the mIntent field, so the field keeps its previous value.
        Intent mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("nav_type", navigatedFrom);
        mIntent.putExtra("landing_fragment", Type.nav_language);
        mActivity.startActivity(mIntent);
    }

    public void navigateToChangePassword() {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_update_password);
        mActivity.startActivity(mIntent);
    }

    public void navigateToUpdateMobileNumber(Type mobileNumberType) {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_update_mobile_number);
        mIntent.putExtra("nav_type", mobileNumberType);
        mActivity.startActivity(mIntent);
    }

    public void navigateToSignUp() {
        Intent intent = new Intent(mContext, FragmentHelperActivity.class);
        intent.putExtra("landing_fragment", Type.nav_signup);
        mActivity.startActivity(intent);
    }

    /**
     * With isClearBackStack the sign-in screen replaces the whole task; otherwise it stacks on
     * top, as navigateToSignInWithEmail does.
     */
    public void navigateToSignIn(boolean isClearBackStack) {
        Intent intent = new Intent(mContext, FragmentHelperActivity.class);
        intent.putExtra("landing_fragment", Type.nav_signin_with_email);
        if (isClearBackStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        mActivity.startActivity(intent);
    }

    public void navigateToCountrySelectionFragment() {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_country_selection);
        mActivity.startActivity(mIntent);
    }

    public void navigateToSignInWithEmail() {
        mIntent = new Intent(mContext, FragmentHelperActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_signin_with_email);
        mActivity.startActivity(mIntent);
    }

    public void navigateToResetPassword() {
        mIntent = new Intent(mContext, FragmentHelperActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_forgotPassword);
        mActivity.startActivity(mIntent);
    }

    public void navigateToSignInWithOTP() {
        mIntent = new Intent(mContext, FragmentHelperActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_signin_with_otp);
        mActivity.startActivity(mIntent);
    }

    public void navigateToPlayer(Type type, Object movieOrClip, Data recommendation, String navigationFrom) {
        Intent intent = new Intent(mContext, PlayerActivity.class);
        // The type and the movie or clip travel together as a single PlayItem extra.
        intent.putExtra("play_item",new PlayItem(type, movieOrClip));
        intent.putExtra("data", recommendation);
        intent.putExtra("nav_from", navigationFrom);
        mActivity.startActivity(intent);
    }

    public void navigateToSearchFragment() {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_search);
        mActivity.startActivity(mIntent);
    }

    /**
     * Opens the network error screen as a separate activity on top of the current one.
     */
    public void navigateToNetworkErrorFragment() {
        mIntent = new Intent(mContext, SimpleActivity.class);
        mIntent.putExtra("landing_fragment", Type.nav_network_error);
        mActivity.startActivity(mIntent);
    }
}
