/*
 * Handles a tap on an achievement's share icon. It builds a share text by putting the
 * achievement's title into a string resource. If the parent has a Facebook session open, it
 * publishes through the parent's performPublish and receives the result in onCompleted. Otherwise
 * it fires a plain-text ACTION_SEND intent.
 */
package net.brisavia.codemon.players.achievements;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;

import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.game.achievements.Achievement;

public class ShareClickListener implements View.OnClickListener, Request.Callback  {
	private Achievement mAchievement;
	private CodemonBaseBaseActivity mParent;
	private View mView;

	public ShareClickListener(Achievement achievement, CodemonBaseBaseActivity parent) {
		mAchievement=achievement;
		mParent=parent;
	}
	
	@Override
	public void onClick(View v) {
		// The tapped view is kept so onCompleted can hide it once the publish request returns.
		mView=v;
		try{
			// getTitle yields a string resource id, which is resolved before it is put into the
			// format string.
			String textToShare = String.format(mParent.getString(R.string.achievement_share_text), mParent.getString(mAchievement.getTitle()));				
			if(mParent.isSessionOpen()){
				String imageName = "achievement";
				mParent.performPublish(textToShare, imageName, this);
			} else{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
				mParent.startActivity(sharingIntent);	
			}				
		} catch (Exception e){
			Log.e("ShareClickListener", "Sharing achievement failed", e);
			Toast.makeText(mParent, "Unable to share this achievement", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCompleted(Response response) {
		// The icon is hidden whenever the request completes, without checking the response for an
		// error.
		mView.setVisibility(View.INVISIBLE);
	}
}
