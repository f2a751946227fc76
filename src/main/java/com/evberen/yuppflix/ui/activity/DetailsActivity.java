/*
 * Hosts the movie or TV show details screen: it sets the app background on the leanback
 * BackgroundManager, then picks which details fragment to place in the details container. A
 * content_id extra wins: its id selects TV show details when the segment after the first dash is
 * "TS-", and movie details otherwise; without one, the landing_fragment extra gives the type.
 * Fragments can reach the background image view and the progress bar methods, and activity results
 * are passed on to the current fragment.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.fragment.movie.MovieDetailsFragment;
import com.evberen.yuppflix.ui.fragment.tvshow.TvShowDetailsFragment;
import androidx.leanback.app.BackgroundManager;

public class DetailsActivity extends Activity {
	
	private final String TAG = "[YuppFlix_TV] : " + DetailsActivity.class.getSimpleName();

	private String contentId;
	private Fragment mFragment;
	private Type fragmentType;

	private ImageView mBackgroundImage;
	private Drawable mDefaultBackground;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		mBackgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		mDefaultBackground = getResources().getDrawable(
				R.drawable.app_background);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		prepareBackgroundManager();

		// When there are no extras, getExtras returns null; the exception is swallowed and
		// contentId stays null, which selects the landing_fragment path.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("content_id")) {
				contentId = extras.getString("content_id");
			}
		}catch (Exception e){}

		if(contentId == null) {
			try {
				fragmentType = (Type) getIntent().getSerializableExtra("landing_fragment");
				loadFragment();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			fragmentType = Type.movie_details;
			try {
				// The segment after the first '-' identifies the content type; "TS-" marks a TV show
				String contentTypePrefix = contentId.substring(contentId.indexOf('-') + 1);

				// Keeps the text up to and including the next dash: for "ab-TS-42" the first step
				// gives "TS-42" and this one "TS-". With no further dash, indexOf gives -1, the
				// result is empty, and the movie type stays.
				contentTypePrefix = contentTypePrefix.substring(0, contentTypePrefix.indexOf('-') + 1);

				if(contentTypePrefix.equalsIgnoreCase("TS-")){
					fragmentType = Type.tvshow_details;
				}
			} catch (Exception e){}
			loadFragment();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFragment.onActivityResult(requestCode, resultCode, data);
	}

	public ImageView getmBackgroundImageView(){
		return mBackgroundImage;
	}

	public void showProgressBar(){
		this.progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar(){
		this.progressBar.setVisibility(View.GONE);
	}

	private void prepareBackgroundManager() {

		BackgroundManager mBackgroundManager = BackgroundManager
				.getInstance(this);
		// attachToView is skipped when the manager for this activity is already attached.
		if (!mBackgroundManager.isAttached()) {
			mBackgroundManager.attachToView(mBackgroundImage);
		}
		mBackgroundManager.setDrawable(mDefaultBackground);
	}

	private void loadFragment() {
		// Types other than the two details types add no fragment.
		switch (fragmentType) {
			case movie_details:

				mFragment = new MovieDetailsFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.details_fragment, mFragment).commit();

				break;
			case tvshow_details:
				mFragment = new TvShowDetailsFragment();
				getFragmentManager().beginTransaction().replace(R.id.details_fragment, mFragment).commit();
				break;
			default:
				break;
		}
	}
}
