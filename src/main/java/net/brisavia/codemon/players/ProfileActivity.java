/*
 * Shows the logged-in player's profile screen (counts, currency balances, picture and username),
 * where each tapped entry opens another screen. onCreate wires the click handlers and builds the
 * count rows once. onResume rereads the LoggedInUser from ApiFactory, so the name, balances,
 * picture and unread-inbox badge show changes made elsewhere. Username changes show a progress
 * dialog, kept in myProgress, that the UserApi callbacks onUserUpdated or onError dismiss. A
 * picture chosen in the image picker passes through onActivityResult, onImageSelected and
 * scaleBitmapIfRequired into onImageDownloaded, while Facebook login and Google Play Games sign-in
 * drive the menu and button visibility through their callbacks.
 */
package net.brisavia.codemon.players;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.UpdateProfilePicFromFacebookTask;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.BackPressHandler;
import net.brisavia.codemon.CodemonListActivity;
import net.brisavia.codemon.CodemonListFragment;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.SearchMode;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.LoggedInUser;
import net.brisavia.codemon.api.RemoteLoggedInUserInfo;
import net.brisavia.codemon.api.UserApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.challenges.StoredChallengesActivity;
import net.brisavia.codemon.messaging.InboxActivity;
import net.brisavia.codemon.players.achievements.PlayerAchievementsActivity;
import net.brisavia.codemon.players.friends.FriendsAndBlockedActivity;
import net.brisavia.codemon.shops.CodebucksShopActivity;
import net.brisavia.codemon.shops.CreditsShopActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.MyOverlayDismissListener;
import net.brisavia.codemon.ui.RemoteImageView;
import net.brisavia.codemon.ui.dialogs.MyProgressDialog;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.util.UserUtils;

public class ProfileActivity extends CodemonBaseBaseActivity implements View.OnClickListener, 
UserApi.UserUpdateListener, LoginButton.UserInfoChangedCallback, UsernameDialog.UsernameDialogListener {

	/**
	 * Request code sent with the picker intent so onActivityResult can route its result to
	 * onImageSelected.
	 */
	private static final int ACTIVITY_SELECT_IMAGE = 2;
	/**
	 * Private file the picker is asked to write into; onImageSelected decodes it when the result
	 * carries neither a URI nor an inline bitmap.
	 */
	private File mTempFile;
	/**
	 * Request code for the Play Games achievements screen; its result is ignored in
	 * onActivityResult.
	 */
	private static final int ACHIEVEMENTS_INTENT = 421;
	/**
	 * Progress dialog created by onUsernameSet and kept here so onUserUpdated or onError can
	 * dismiss it when the server answers.
	 */
	private MyProgressDialog myProgress;
	
	protected int getLayoutResId() {return R.layout.profile;}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.profile, menu);
        // The Facebook item is hidden in kid-safe mode and, by the next check, also once a
        // Facebook session is open, so it only shows while login can still be offered.
        menu.findItem(R.id.menu_profile_facebook).setVisible(!Application.getKidSafe());

		if (isSessionOpen())
			menu.findItem(R.id.menu_profile_facebook).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		SoundManager.playSound(GameEvent.Select);
		if (item.getItemId() == R.id.menu_profile_settings) {
			Intent intent = new Intent(this, PushPreferencesActivity.class);
			startActivity(intent);
		} else {
			// The Facebook item clicks the layout's LoginButton so login runs through its
			// UserInfoChangedCallback, and the item is then still passed to the superclass.
			if (item.getItemId() == R.id.menu_profile_facebook) {
				GoogleAnalyticsTracker.getInstance().trackEvent("FB login", "menu", "", 1);
				facebookLogin();
			}
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

    /**
     * Reuses the LoginButton from the layout, whose publish permissions and callback onCreate has
     * already set.
     */
    private void facebookLogin() {
        LoginButton loginButton = (LoginButton)findViewById(R.id.facebookLoginButton);
        loginButton.performClick();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        Application.setTypefaceToAllTextViews(findViewById(android.R.id.content)); 

        findViewById(R.id.profileImage).setOnClickListener(this);
        findViewById(R.id.profile_hologram).setOnClickListener(this);
        findViewById(R.id.profile_username).setOnClickListener(this);
        findViewById(R.id.profile_barcode).setOnClickListener(this);
        
        // Count strings are built once here from the cached user, so they are not refreshed by
        // onResume, which only updates name, balances, picture and the inbox badge.
        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
        if (user.hasDoubleCredits())
        	findViewById(R.id.profile_double_credits).setVisibility(View.VISIBLE);
        
        String numScansString = ProfileBaseFragment.getScansString(user, this);
		String challengeCountString = ProfileBaseFragment.getChallengesString(user, this);
		String codemonCountString = ProfileBaseFragment.getCodemonsString(user, this);
		String codemonArcaneCountString = ProfileBaseFragment.getArcaneCodemonsString(user, this);
		
        // Badge 0 keeps these rows without a badge; only the inbox row, filled in onResume, can
        // carry a count.
        setValuesToEntry(R.id.profile_item_challenges, R.drawable.versus, challengeCountString, 0);
        setValuesToEntry(R.id.profile_item_codemons, R.drawable.codemon_critter, codemonCountString, 0);
        setValuesToEntry(R.id.profile_item_codemons_arcane, R.drawable.codemon_critter_arcane, codemonArcaneCountString, 0);
        setValuesToEntry(R.id.profile_item_scans, R.drawable.dashboard_scan, numScansString, 0);
        setValuesToEntry(R.id.profile_item_achievements, R.drawable.dashboard_awards, getString(R.string.profile_achievements), 0);
        setValuesToEntry(R.id.profile_item_friends, R.drawable.profile_friends, getString(R.string.profile_friends), 0);
        
        LoginButton loginButton = (LoginButton) findViewById(R.id.facebookLoginButton);
        loginButton.setPublishPermissions(PERMISSIONS);
        loginButton.setUserInfoChangedCallback(this);

        findViewById(R.id.profileCredits).setOnClickListener(this);
        findViewById(R.id.profileCodebucks).setOnClickListener(this);
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        findViewById(R.id.google_sign_out_button).setOnClickListener(this);
        
        // Initial Google button state; onSignInSucceeded, onSignInFailed and the sign-out click
        // keep exactly one of the two buttons visible afterwards.
        if (getGameHelper().isSignedIn()){
        	findViewById(R.id.google_sign_in_button).setVisibility(View.GONE);
        	findViewById(R.id.google_sign_out_button).setVisibility(View.VISIBLE);
        } else{
        	findViewById(R.id.google_sign_in_button).setVisibility(View.VISIBLE);
        	findViewById(R.id.google_sign_out_button).setVisibility(View.GONE);
        }

    }

	/**
	 * Fills one included profile row with icon, text and badge, and registers this activity as the
	 * row's click listener so onClick can dispatch by the row's id.
	 */
	private void setValuesToEntry(int viewId, int imageRes, String mainString, int badge) {
		View entry = findViewById(viewId);
        entry.setOnClickListener(this);
		
		ImageView iv = (ImageView) entry.findViewById(R.id.profileItemImage);
		iv.setImageResource(imageRes);
		
		TextView tv = (TextView) entry.findViewById(R.id.profileItemText);
		tv.setText(mainString);
		
		TextView badgeView = (TextView) entry.findViewById(R.id.profileBadge);
		// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not a
		// count shows; badge 3 shows "3", while 0 or a negative number shows nothing.
		if (badge <= 0)
			badgeView.setVisibility(View.INVISIBLE);
		else {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(String.valueOf(badge));
		}
	}
	
    @Override
    public void onResume() 
    {
        super.onResume();
    	
    	CodemonListFragment.resetSearchSaveParams(getBaseContext());
        
        // The tutorial is marked completed right after it is shown, not when the user finishes it.
        if (Tutorial.shouldDisplay(this, TutorialInfo.PROFILE)) {
        	Tutorial.show(TutorialInfo.PROFILE, this);
        	TutorialInfo.PROFILE.markAsCompleted(getBaseContext());
        }
        
        // Kid-safe mode removes the social entries: inbox, friends, their separators, the
        // achievements separator and the Facebook button.
        int kidVisibility = View.VISIBLE;
        if (Application.getKidSafe())
        	kidVisibility = View.GONE;
        findViewById(R.id.profile_item_inbox).setVisibility(kidVisibility);
        findViewById(R.id.profile_item_inbox_separator).setVisibility(kidVisibility);
        findViewById(R.id.profile_item_friends).setVisibility(kidVisibility);
        findViewById(R.id.profile_item_friends_separator).setVisibility(kidVisibility);
        findViewById(R.id.profile_item_achievements_separator).setVisibility(kidVisibility);
        findViewById(R.id.facebookLoginButton).setVisibility(kidVisibility);
                
        LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();

        TextView tv = (TextView) findViewById(R.id.profile_username);
        tv.setText(user.getUsername());
    	
        tv = (TextView) findViewById(R.id.profileCredits);
        // Balances use the locale's number grouping, e.g. 12345 becomes "12,345" in an English
        // locale.
        tv.setText(NumberFormat.getInstance().format(user.getCredits()));
        tv = (TextView) findViewById(R.id.profileCodebucks);
        tv.setText(NumberFormat.getInstance().format(user.getCodebucks()));
        
        RemoteImageView iv = (RemoteImageView) findViewById(R.id.profileImage); 
        // The default drawable is passed for both configure arguments before loading the picture
        // URL derived from the user id; onImageDownloaded stores new pictures under that same URL.
        iv.configure(R.drawable.profile_default, R.drawable.profile_default);
    	iv.loadURI(UserUtils.createPicUrl(user.getUserId()));

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unread count stored under this preference key; a missing key gives 0, which
        // setValuesToEntry turns into a hidden badge.
        int numUnread = prefs.getInt("pref.num.unread.inboc.int", 0);
    	setValuesToEntry(R.id.profile_item_inbox, R.drawable.dashboard_inbox_normal, 
    			getString(R.string.profile_inbox), numUnread);
    }

	/**
	 * Shows a bitmap directly in the profile image view, skipping a null bitmap or a missing view.
	 */
	private void setProfilePic(Bitmap profilePic) 
    {
    	ImageView iv = (ImageView) findViewById(R.id.profileImage);
    	if (profilePic != null && iv != null)
    		iv.setImageBitmap(profilePic);
	}

	@Override
	public void onClick(View v) {
		SoundManager.playSound(GameEvent.Select);
		int itemId = v.getId();
		if (itemId == R.id.profileImage){
			openSelectionImage();
		} 
		if (itemId == R.id.profileCredits){
			startActivity(new Intent(this, CreditsShopActivity.class));
		}
		if (itemId == R.id.profileCodebucks){
			startActivity(new Intent(this, CodebucksShopActivity.class));
		} else if (itemId == R.id.profile_hologram){
			Intent intent = new Intent(this, PushPreferencesActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.profile_item_challenges){
			Intent intent = new Intent(this, StoredChallengesActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.profile_item_codemons){
			Intent intent = new Intent(this, CodemonListActivity.class);
			// The extra tells CodemonListActivity which SearchMode to filter by, passed as the
			// enum's name string; the arcane row below sends ArcaneOnly under the same key.
			intent.putExtra("codemon.list.filter.arcane.mode.string", SearchMode.NormalOnly.toString());
			startActivity(intent);
		} else if (itemId == R.id.profile_item_codemons_arcane){
			Intent intent = new Intent(this, CodemonListActivity.class);
			intent.putExtra("codemon.list.filter.arcane.mode.string", SearchMode.ArcaneOnly.toString());
			startActivity(intent);
		} else if (itemId == R.id.profile_item_scans){
			Intent intent = new Intent(this, ScanHistoryActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.profile_item_inbox){
			Intent intent = new Intent(this, InboxActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.profile_item_achievements) {
			// Signed-in players get the Play Games achievements screen, started for result under
			// ACHIEVEMENTS_INTENT; others get the app's own achievements list.
			if (getGameHelper().isSignedIn()){
				Intent intent = Games.Achievements.getAchievementsIntent(getApiClient());
				startActivityForResult(intent, ACHIEVEMENTS_INTENT);
			}else{
				Intent intent = new Intent(this, PlayerAchievementsActivity.class);
				startActivity(intent);
			}
		} else if (itemId == R.id.profile_item_friends) {
			Intent intent = new Intent(this, FriendsAndBlockedActivity.class);
			startActivity(intent);
		} else if (itemId == R.id.profile_barcode || 
				itemId == R.id.profile_username) {
			showPopupForChangingUsername();
		} else if( itemId == R.id.google_sign_in_button ){
        	beginUserInitiatedSignIn();
        } else if( itemId == R.id.google_sign_out_button ){
        	// After signing out, the user is flagged as having signed out explicitly and the
        	// buttons are switched back by hand.
        	getGameHelper().signOut();
        	setUserExplicitelySignedOut();
        	findViewById(R.id.google_sign_in_button).setVisibility(View.VISIBLE);
        	findViewById(R.id.google_sign_out_button).setVisibility(View.GONE);
        }
	}

	private void showPopupForChangingUsername() {
		UsernameDialog dialog = new UsernameDialog(this);
		dialog.show(this);
	}
	
	/**
	 * Reached from UsernameDialog and from the Facebook prompt's OK button; setDisplayName gets
	 * this activity as listener, so onUserUpdated or onError ends the flow and dismisses the
	 * dialog shown first.
	 */
	public void onUsernameSet(String userName) {
		myProgress = new MyProgressDialog(this, R.string.update_username_progress);
		myProgress.show(this);
		
		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
		user.setDisplayName(userName, this);
	}

	@Override
	public void onUserUpdated(RemoteLoggedInUserInfo user) {
		// The check covers a callback that arrives with no dialog created or after it was closed.
		if (myProgress != null && myProgress.isShowing())
			myProgress.dismiss();
		
       TextView textView = (TextView) findViewById(R.id.profile_username);
        textView.setText(user.getUsername());
	}

	private void openSelectionImage() {
        // Fixed name in the app's private files directory; any old copy is deleted so a stale
        // image is never decoded as the new pick.
        mTempFile = getFileStreamPath("yourTempFile");
        mTempFile.getParentFile().mkdirs();
        if (mTempFile.exists()) {
                mTempFile.delete();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Picker apps that honour EXTRA_OUTPUT write the image to the temp file and may return no
        // URI, which is the case where onImageSelected reads from the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        startActivityForResult(intent, ACTIVITY_SELECT_IMAGE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_SELECT_IMAGE:
			onImageSelected(resultCode, data);
			break;
		case ACHIEVEMENTS_INTENT:
			// nothing to handle after the achievements screen
			break;
		default:
			// Request codes not handled here are passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Builds a bitmap from the picker result by one of three routes, then scales it and hands it
	 * to onImageDownloaded; a cancelled result does nothing, and a result with no usable image
	 * shows an error toast.
	 */
	private void onImageSelected(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bitmap yourSelectedImage = null;
			Uri imageUri = data != null ? data.getData() : null;
			if (imageUri != null && imageUri.toString().length() != 0) {
				try {
					// For a media URI the last segment is the image id, sometimes with a prefix
					// such as "image:42"; the text after the first colon, 42, is used to look up
					// the stored MINI_KIND thumbnail.
					String id= imageUri.getLastPathSegment();
					if (id != null) {
						try
						{
						   	int colonPos = id.indexOf(':');
						    // A colon at position 0, or no colon at all, leaves the segment
						    // unchanged.
						    if(colonPos > 0) {
						    	id = id.substring(colonPos + 1);
						    }
						    yourSelectedImage = MediaStore.Images.Thumbnails.getThumbnail(
						    		getContentResolver(), Long.parseLong(id), 
						    		MediaStore.Images.Thumbnails.MINI_KIND, null);
						}
						catch (Exception e) {
						}
					}
					// Runs when the thumbnail lookup failed or returned null (any exception, such
					// as a non-numeric id, is swallowed above): it decodes the full image, scales
					// and crops it to 200x200, then recycles the large original.
					if (yourSelectedImage == null) {
						Bitmap image = MediaStore.Images.Media.getBitmap(
								getContentResolver(), imageUri);
						yourSelectedImage = ThumbnailUtils.extractThumbnail(image, 200, 200);
						image.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// No URI: use a bitmap returned inline under the "data" extra, or else decode the
				// temp file the picker was told to write.
				Bitmap photo = (data != null && data.getExtras() != null)
						? data.getExtras().<Bitmap>getParcelable("data") : null;
				if (photo == null) {
					photo = BitmapFactory.decodeFile(mTempFile.getAbsolutePath());
				}
				yourSelectedImage = ThumbnailUtils.extractThumbnail(photo, 200, 200);
			}
			
			if (yourSelectedImage != null) {
				Bitmap yourScaledBitmap = scaleBitmapIfRequired(yourSelectedImage);
				onImageDownloaded(yourScaledBitmap);
			} else {
				Toast.makeText(this, getString(R.string.error_getting_photo), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Always scales the width to 200 and keeps the aspect ratio, enlarging small images too;
	 * 400x300 gives scaleWidth 0.5, ratio 2, newHeight 150, so the result is 200x150, and 100x50
	 * becomes 200x100.
	 */
	private Bitmap scaleBitmapIfRequired(Bitmap yourSelectedImage) {
		final int REQUIRED_SIZE = 200;
		int width = yourSelectedImage.getWidth();
		int height = yourSelectedImage.getHeight();
		float scaleWidth  = (float)REQUIRED_SIZE / width; 
		float ratio = (float)width / (float)REQUIRED_SIZE;
		// Integer truncation can make the height scale slightly smaller than the width scale:
		// 300x199 gives newHeight 132, not 132.67.
		int newHeight = (int)((float)height / ratio);
		float scaleHeight = (float)newHeight / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(yourSelectedImage, 0, 0, width, height, matrix, true);
	}

	@Override
	public void onError(String message) {
		if (myProgress != null && myProgress.isShowing())
			myProgress.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onUserInfoFetched(GraphUser user) {
		try {
			// Rebuilds the menu so onCreateOptionsMenu can hide the Facebook item once a session
			// is open; any failure here is ignored.
			supportInvalidateOptionsMenu();
		} catch (final Exception e) {
			// refreshing the menu is best effort
		}
		
		// A null user means no Facebook profile was fetched, so nothing is linked.
		if (user != null) {
			ApiFactory.getInstance().getLoggedInUser().setFacebookUserId(user.getId());
			// Sends the id and the active session's access token through ApiFactory, so a Facebook
			// session must be active when this callback runs.
			ApiFactory.getInstance().setFacebookId(user.getId(), Session.getActiveSession().getAccessToken(), null);
			LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();
			// Both the back-press hook and the dismissal call onPersonalizationProcessed, so the
			// prompt counts as handled whichever way it closes.
			if (loggedInUser.shouldAskForProfileUpdate()) {
				TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(this, new PublishFacebookListener(user));
				dialog.setTitle(R.string.facebook_use_username_and_pic_title);
				dialog.setMessage(R.string.facebook_use_username_and_pic);
				dialog.show(new MyOverlayDismissListener() {
					@Override
					public void setOnBackPressHandler(BackPressHandler handler) {
						LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();
						loggedInUser.onPersonalizationProcessed();
					}
					@Override
					public void onDismissed() {
						LoggedInUser loggedInUser = ApiFactory.getInstance().getLoggedInUser();
						loggedInUser.onPersonalizationProcessed();
					}
				});
			}
		}
	}

    /**
     * OK listener for the Facebook prompt: it holds the fetched Facebook user, applies that user's
     * username through the normal username flow, and starts UpdateProfilePicFromFacebookTask with
     * the user's id and this activity.
     */
    public class PublishFacebookListener implements TextWithOkCancelDialog.OnOkClickListener {
		private GraphUser mFacebookUser;
		
		public PublishFacebookListener(GraphUser facebookUser) {
			mFacebookUser = facebookUser;
		}

		@Override
		public void onOkClick() {
			String username = mFacebookUser.getUsername();
			onUsernameSet(username);
			
			new UpdateProfilePicFromFacebookTask().execute(mFacebookUser.getId(), ProfileActivity.this);
			
		}

		@Override
		public void onCancelClick() {
			//Nothing to do
		}
	}

	/**
	 * Clears the image cache, then stores the new bitmap under the user's picture URL so later
	 * loads of that URL in onResume get it; the bitmap is also set on the user and shown at once.
	 */
	public void onImageDownloaded(Bitmap bitmap) {
		RemoteImageView.clearCache();
		LoggedInUser user = ApiFactory.getInstance().getLoggedInUser();
		RemoteImageView.updateImage(UserUtils.createPicUrl(user.getUserId()), bitmap);
		user.setProfilePic(bitmap);
		setProfilePic(bitmap);
	}

	@Override
	public void onSignInSucceeded() {
		// Marks the sign-in as explicit and swaps the buttons so only sign-out shows.
		setUserExplicitelySignedIn();
    	findViewById(R.id.google_sign_in_button).setVisibility(View.GONE);
    	findViewById(R.id.google_sign_out_button).setVisibility(View.VISIBLE);
	}

	@Override
	public void onSignInFailed() {
    	findViewById(R.id.google_sign_in_button).setVisibility(View.VISIBLE);
    	findViewById(R.id.google_sign_out_button).setVisibility(View.GONE);		
	}
}
