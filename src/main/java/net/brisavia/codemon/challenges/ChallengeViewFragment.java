package net.brisavia.codemon.challenges;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Timer;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.ChallengeTurnsAdapter;
import net.brisavia.codemon.game.achievements.AchievementsManager;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.game.info.CodemonInfo;
import net.brisavia.codemon.players.OtherProfileActivity;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.ui.CustomProgressBar;
import net.brisavia.codemon.ui.dialogs.TextWithOkCancelDialog;
import net.brisavia.codemon.util.CodemonUtils;

public class ChallengeViewFragment extends CodemonBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final boolean ENABLE_ANIMATIONS = true;
	private boolean mUseAnimations = false; //this means that the fragment will display the result from the start
	private BattleInfo mResult;
	private Timer mTimer;
	private ChallengeTurnsAdapter mAdapter;
	
	private static final String BATTLE_INFO = "arg.battle.info.serializable";
	
	/**
	 * The battle travels in the arguments bundle, which the framework restores when it recreates
	 * the fragment.
	 */
	public static ChallengeViewFragment newInstance(BattleInfo battle){
		ChallengeViewFragment ret;
		ret = new ChallengeViewFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(BATTLE_INFO, battle);
		ret.setArguments(arguments);
		return ret;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.challenge_result;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mResult = (BattleInfo) getArguments().getSerializable(BATTLE_INFO);
		setHasOptionsMenu(true);
		if (mResult == null || !mResult.isValid()){
			//this can happen either if there is an error or if this is a single challenge, instantiated directly from the result battle dialog
			mResult = (BattleInfo) getActivity().getIntent().getSerializableExtra(ChallengeResultActivity.BATTLE_INFO);
		}
		findViewById(R.id.versus).setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		SoundManager.playSound(GameEvent.Select);
		switch (item.getItemId()) {
		case R.id.menu_challenge_delete: {
			confirmDeleteChallenge();
			break;
		}
		case R.id.menu_view_profile:
			Intent i = new Intent(getContext(), OtherProfileActivity.class);
			i.putExtra("intent.extra.username", mResult.getOtherPlayerUsername());
			startActivity(i);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// setMainDetails creates mAdapter, so it must run before startAnimation, which reads the
		// adapter.
		setMainDetails(mResult);
		if (mAdapter == null) {
			return;
		}
		if (Tutorial.shouldDisplay(getContext(), TutorialInfo.CHALLENGE_RESULT)) {
            // Marking it completed before showing makes the tutorial appear once. The animation
            // waits for onDismissed, and the result info, level-up and win views stay hidden until
            // then. The skip view lets the user jump straight to the result.
            TutorialInfo.CHALLENGE_RESULT.markAsCompleted(getBaseContext());
            Tutorial.show(TutorialInfo.CHALLENGE_RESULT, getCodemonActivity(), this);
            View skipView = findViewById(R.id.skip_to_result);
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(this);
            findViewById(R.id.challengeResultInfo).setVisibility(View.GONE);
            findViewById(R.id.challengerLevelUp).setVisibility(View.INVISIBLE);
            findViewById(R.id.challengeeLevelUp).setVisibility(View.INVISIBLE);
            findViewById(R.id.challengerWin).setVisibility(View.INVISIBLE);
            findViewById(R.id.challengeeWin).setVisibility(View.INVISIBLE);
        } else {
            startAnimation();
        }
	    

	}
	
	@Override
	public void onDismissed() {
		 // Called when the tutorial closes, and starts the animation that onResume held back.
		 startAnimation();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer and clearing mUseAnimations makes the next resume show the final
		// state instead of replaying the battle.
		if (mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			mUseAnimations = false;//already paused, so next starts should not require this
		}
		if (mAdapter == null) {
			return;
		}
		// All turns are shown and the final details set even if the animation was cut short.
		mAdapter.setShowItemsCount(mAdapter.getRealCount());
		showWinningDetails();
	}
	
	public void startAnimation() {
		if (mUseAnimations){
			setupInitialLife();
			// The screen stays on during the animation, and showWinningDetails turns this off
			// again.
			setKeepScreenOn(true);
			// the parameters set on the schedule method define the task execution
			mTimer = new Timer();
			// The first tick runs at once, then one every 600 ms until the timer is cancelled.
			mTimer.schedule(new AnimationTimerTask(this, mAdapter, mResult), 0, AnimationTimerTask.TICK_TIME);
		}
		else{ //need to skip animation, so show all entries directly
			//show all battle turns
			mAdapter.setShowItemsCount(mAdapter.getRealCount());
			showWinningDetails();
		}
	}

	/**
	 * Setup the hp attribute of the CustomProgressBar
	 */
	private void setupInitialLife() {
		CodemonInfo codemon;
		codemon = mResult.getChallengerInfo();
		// The challengee's bar is reversed so the two bars mirror each other.
		assignHP(R.id.challengerHp, codemon, false);
		codemon = mResult.getChallengeeInfo();
		assignHP(R.id.challengeeHp, codemon, true);
	}
	
	/**
	 * Set the HP parameters to a specific CustomProgressBar view
	 * @param hpBarId the id of the CustomProgressBar
	 * @param codemon the CodemonInfo object to take the HP info from
	 * @param reversed whether progress should go backwards. Normally, false
	 */
	private void assignHP(int hpBarId, CodemonInfo codemon, boolean reversed) {
		CustomProgressBar cpb = (CustomProgressBar)findViewById(hpBarId);
		cpb.setProgressBarDrawableResId(R.drawable.progressbar_bar_hp);
		cpb.setMax(codemon.getMaxLife());
		cpb.setValue(codemon.getInitialLife());
		cpb.setReverse(reversed);
	}
	
	/**
	 * Assigns all the views on the fragment, at the start
	 * to the content passed as an argument
	 * @param result object containing the battle info to set to the views
	 */
	private void setMainDetails(BattleInfo result) {
		if (!result.isValid()){
			Toast.makeText(getContext(), getString(R.string.error_invalid_battle),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
		else{
			AchievementsManager aM = AchievementsManager.getInstance();
			aM.checkBattleAchievements(result, getCodemonActivity());
			setCodemonInfoToViews(result.getChallengerInfo(), R.id.challengerImage, R.id.challengerName, R.id.challengerOwner, 0);
			setCodemonInfoToViews(result.getChallengeeInfo(), R.id.challengeeImage, R.id.challengeeName, R.id.challengeeOwner, 1);
			setSummaryDetail(result);
			ListView lv = (ListView)findViewById(R.id.battleDescription);
			lv.setOnItemClickListener(this);
			mAdapter = new ChallengeTurnsAdapter(getContext(), result);
			lv.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Validate where the player knows the race of the codemon for helping him if it is the first time he sees it
	 * @param codemon the codemon to validate
	 */
	protected void validateTutorial(CodemonInfo codemon) {
        // The race is marked known whether or not the tutorial displayed, so it is offered only
        // the first time a race is seen.
        if (!CodemonUtils.isRaceKnown(getContext(), codemon)) {
            if (Tutorial.shouldDisplay(getContext(), TutorialInfo.LEARNING_CODEMON_OTHERS)) {
                Tutorial.show(TutorialInfo.LEARNING_CODEMON_OTHERS, getCodemonActivity());
            }
            CodemonUtils.setRaceKnown(getContext(), codemon);
        }
    }

	/**
	 * Setup details about victory and rewarding to the corresponding views
	 * @param result the object containing the battle details.
	 */
	private void setSummaryDetail(BattleInfo result) {
		TextView winner = (TextView)findViewById(R.id.battleWinner);
		TextView winnerLevelUp = (TextView)findViewById(R.id.battleWinnerLevelUp);
		TextView winnerCoins = (TextView)findViewById(R.id.battleWinnerCoins);
		TextView winnerXp = (TextView)findViewById(R.id.battleWinnerXp);
		if (result.didIwin()){
			winner.setText(R.string.you_win);
			winner.setTextColor(getResources().getColor(R.color.gold));
			winnerLevelUp.setVisibility(result.didLevelUp() ? View.VISIBLE : View.INVISIBLE );
			// XP is shown divided by 100 with integer division, so 250 displays as "+ 2".
			winnerXp.setText("+ " + result.getXP() / 100);
			winnerCoins.setText("+ " + result.getCredits());
			
		}
		else{
			winner.setText(R.string.you_lose);
			winner.setTextColor(Color.RED);
			winnerLevelUp.setVisibility(View.INVISIBLE);
			// A zero reward hides the view rather than showing "+ 0".
			if (result.getLoserXP() == 0)
				winnerXp.setVisibility(View.INVISIBLE);
			else {
				winnerXp.setText("+ " + result.getLoserXP() / 100);
				// The loser's level-up badge can only appear when the loser gained XP.
				if (result.didLoserLevelUp()) {
					winnerLevelUp.setVisibility(View.VISIBLE);
				}
				
			}
			if (result.getLoserCredits() == 0){
				winnerCoins.setVisibility(View.INVISIBLE);
			}
			else
				winnerCoins.setText("+ " + result.getLoserCredits());
		}
		
	}
	
	/**
	 * Set all the codemon details to the different views.
	 * @param codemonInfo the codemon whose details are shown
	 * @param imageViewId id of the image view to set the drawable to it
	 * @param codemonTextId id of the text view to set the name of the codemon to it
	 * @param userTextId id of the text view to set the nick of the user to it
	 * @param turn the position of this codemon in the battle: 0 for challenger, 1 for challengee
	 */
	private void setCodemonInfoToViews(CodemonInfo codemonInfo,
			int imageViewId, int codemonTextId, int userTextId, int turn) {
		Bitmap raceImage = codemonInfo.getImageBitmap();
		codemonInfo.completeTotalLifeIfMissing(turn, mResult);
		String raceName = codemonInfo.getRaceName(getContext());
		ImageView codemonImage = (ImageView)findViewById(imageViewId);
		codemonImage.setImageBitmap(raceImage);
		TextView codemonText = (TextView)findViewById(codemonTextId);
		codemonText.setTextColor(getContext().getResources().getColor(codemonInfo.isEpic() ? R.color.gold : R.color.black));
		codemonText.setText(raceName + " (lvl " + codemonInfo.getLevel() + ")");
		TextView owner = (TextView) findViewById(userTextId);
		// In kid-safe mode only the logged-in user's own name is shown, and other owners are
		// hidden.
		if (Application.getKidSafe() && !(codemonInfo.getOwner().equals(ApiFactory.getInstance().getLoggedInUsername()))){
			owner.setVisibility(View.INVISIBLE);
		} else {
			owner.setVisibility(View.VISIBLE);
			owner.setText(codemonInfo.getOwner());
		}
		
	}
	
	/**
	 * Show the final state of both codemons (winner, level up and HP) and the battle result info
	 */
	public void showWinningDetails(){
		showWinningDetails(mResult.getChallengerInfo(), R.id.challengerWin, R.id.challengerLevelUp, R.id.challengerHp, 0);
		showWinningDetails(mResult.getChallengeeInfo(), R.id.challengeeWin, R.id.challengeeLevelUp, R.id.challengeeHp, 1);
		findViewById(R.id.versus).setVisibility(View.VISIBLE);
		// The versus view is re-armed so the user can replay the animation, and onClick removes
		// the listener again on tap.
		findViewById(R.id.versus).setOnClickListener(this);
		findViewById(R.id.skip_to_result).setVisibility(View.GONE);
		findViewById(R.id.challengeResultInfo).setVisibility(View.VISIBLE);
		findViewById(R.id.challengeResultInfo).setOnClickListener(this);
		// Both codemon are checked once the result is visible, which records their races as known.
		validateTutorial(mResult.getChallengerInfo());
		validateTutorial(mResult.getChallengeeInfo());
		setKeepScreenOn(false);
	}
	
	private void setKeepScreenOn(boolean keepOn) {
		// Keep-screen-on is a view flag, effective only while that view is shown.
		findViewById(R.id.challengerImage).setKeepScreenOn(keepOn);
		
	}
	/**
	 * Show a codemon details that are invariant, but can be in an inconsistent state
	 * This can be due to interruption of the animation before it arrives to the end.
	 * This method can be executed from the animation or by ending manually, showed in the view
	 * @param codemonInfo the codemon battle details
	 * @param winTextId the id of the winning view to set visible or not
	 * @param levelUpId the id of the level up view to set visible or not
	 * @param chpId the id of the HP bar to set the actual value
	 * @param codemonNr 0 for the challenger, 1 for the challengee, to know the true value for HP
	 */
	private void showWinningDetails(CodemonInfo codemonInfo, int winTextId,
			int levelUpId, int chpId, int codemonNr) {
		// getWinner is compared with codemonNr, which is 0 for the challenger and 1 for the
		// challengee.
		if (mResult.getWinner() == codemonNr){
			findViewById(winTextId).setVisibility(View.VISIBLE);
			// A level-up badge on the winner's side needs both a level-up and the local player
			// having won. A losing player's level-up is shown only in the summary.
			if (mResult.didLevelUp() && mResult.didIwin()){
				findViewById(levelUpId).setVisibility(View.VISIBLE);
			}
			else{
				findViewById(levelUpId).setVisibility(View.GONE);
			}
		}
		else{
			findViewById(winTextId).setVisibility(View.GONE);
			findViewById(levelUpId).setVisibility(View.GONE);
		}
		CustomProgressBar cpb = (CustomProgressBar)findViewById(chpId);
		cpb.setProgressBarDrawableResId(R.drawable.progressbar_bar_hp);
		cpb.setMax(codemonInfo.getMaxLife());
		// Final HP is initial life minus damage taken, so 80 initial and 30 damage leaves 50.
		cpb.setValue(codemonInfo.getInitialLife() - mResult.getDamage(codemonNr));
		cpb.setReverse(codemonNr == 1);
	}
	
	/**
	 * This is a method called in response to a user interaction to delete current battle
	 * It shows a dialog to confirm and eventually deletes and completes.
	 */
	private void confirmDeleteChallenge() {
		TextWithOkCancelDialog dialog = new TextWithOkCancelDialog(getCodemonActivity(), R.string.delete_battle_confirmation_title,
				R.string.delete_battle_confirmation, R.string.yes, R.string.no, new TextWithOkCancelDialog.OnOkClickListener() {
					
					@Override
					public void onOkClick() {
						deleteChallenge();
						// The activity closes after deleting, since this page shows the removed
						// battle.
						getActivity().finish();
					}
					
					@Override
					public void onCancelClick() {
						//nothing to do
						
					}
				});
		dialog.show(ChallengeViewFragment.this);
	}

	private void deleteChallenge() {
		GoogleAnalyticsTracker.getInstance().trackEvent("delete","challenge","",1);
		mResult.delete(getContext());
	
	}

	public void setAnimations(boolean useAnimations) {
		this.mUseAnimations = useAnimations;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.versus){
			// Removing the listener stops repeated taps from starting another timer during the
			// replay.
			v.setOnClickListener(null);
			setAnimations(true);
			startAnimation();
		}
		else
			if (v.getId() == R.id.challengeResultInfo){
				SoundManager.playSound(GameEvent.Select);
				getActivity().finish();
				
			}
			else if (v.getId() == R.id.skip_to_result){
				setAnimations(false);
				startAnimation();
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mAdapter.getPlayerEffectiveness(position) >= 0){ //turn does have effectiveness for this player
			SoundManager.playSound(GameEvent.Select);
			EfficiencyDetailDialog dialog = new EfficiencyDetailDialog(getActivity(), mResult, mAdapter.getPlayerEffectiveness(position));
			dialog.show(getCodemonActivity());
		}
		
	}

}
