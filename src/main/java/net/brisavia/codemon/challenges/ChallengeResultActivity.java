/*
 * Shows battle results in a ViewPager in one of two modes, chosen by whether the launching intent
 * carries a position extra. With a position, a cursor-backed adapter pages through the challenges
 * the DAO returns for the codemon id and opens at that page. Without it, a one-page adapter shows
 * the battle passed as a serializable extra, saving it and checking achievements when the adapter
 * is built. The background music depends on the mode and is set before the base onCreate runs. The
 * cursor is closed in onDestroy.
 */
package net.brisavia.codemon.challenges;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.game.info.BattleInfo;
import net.brisavia.codemon.sound.SoundManager;

/**
 * Display a pager of challenge results.
 * It can be used either to show a specific challenge or an array
 * 
 */
public class ChallengeResultActivity extends CodemonBaseBaseActivity implements ViewPager.OnPageChangeListener {

	public static final String CHALLENGE_POS = "challenge.local.position";
	public static final String CODEMON_ID = "extra.codemon.id.string";
	public static final String BATTLE_INFO = "challenge.object";
	private ViewPager mPager;
	private int currentPosition; //-1 for showing a BattleInfo passed as intent extra
	private SoundManager.BGMusic mBgMusic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // When the extra is absent the default -1 selects single-result mode.
	    currentPosition = getIntent().getIntExtra(CHALLENGE_POS, -1);
	    //the music must be chosen before calling super, which asks for it
	    if (currentPosition != -1)  mBgMusic = SoundManager.BGMusic.Normal;
	    else  mBgMusic = SoundManager.BGMusic.Codiseum; //if showing an individual result
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		String codemonId = getIntent().getStringExtra(CODEMON_ID);
		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentPagerAdapter pagerAdapter;
		if (this.currentPosition != -1){ //has received position
			pagerAdapter  = new ChallengeResultAdapter(getSupportFragmentManager(), codemonId);
		}
		else{
			pagerAdapter = new SingleChallengeAdapter(getSupportFragmentManager());
			// The single adapter has exactly one page, so 0 is its only valid index.
			this.currentPosition = 0;
		}

		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(this);
		// A received position of 3, for example, opens on the fourth cursor row.
		mPager.setCurrentItem(this.currentPosition);
	}
	
	/**
	 * Adapter for attending a single challenge fragment
	 *
	 */
	public class SingleChallengeAdapter extends FragmentPagerAdapter{
		private BattleInfo mResult;
		
		public SingleChallengeAdapter(FragmentManager fm) {
			super(fm);
			// The intent must carry a BattleInfo here; it is saved as soon as the adapter is
			// created, before any page is shown.
			mResult = (BattleInfo) getIntent().getSerializableExtra(BATTLE_INFO);
			mResult.save(getBaseContext());
			Application.checkAchievements(ChallengeResultActivity.this);
		}
		
		@Override
		public Fragment getItem(int position) {
			ChallengeViewFragment ret;
			ret = ChallengeViewFragment.newInstance(mResult);
			// Only single results animate; cursor pages leave the fragment's default, so they show
			// the final state at once.
			ret.setAnimations(true);
			return ret;
		}
		
		@Override
		public int getCount() {
			return 1;
		}
		
	}
	
	/**
	 * Adapter for taking a cursor as a data source
	 *
	 */
	public class ChallengeResultAdapter extends FragmentPagerAdapter{
		
		private Cursor mCursor;

		
		public ChallengeResultAdapter(FragmentManager fm, String codemonId) {
			super(fm);
			mCursor = BattlesDao.getAllChallengesCursor(ChallengeResultActivity.this, codemonId);
		}
		
		public Fragment getItem(int position) {
			// One cursor serves every page, so it is moved to the page's row before each read.
			mCursor.moveToPosition(position);
			BattleInfo battle = BattleInfo.fromCursor(mCursor);
			return ChallengeViewFragment.newInstance(battle);
		}
		
		public int getCount() {
			// The page count follows the cursor's row count; zero rows give an empty pager.
			return mCursor.getCount();
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	@Override
    protected SoundManager.BGMusic getBgMusic() {
        return mBgMusic;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the menu on each resume lets the profile item's visibility follow the current
		// kid-safe setting.
		supportInvalidateOptionsMenu();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the cursor adapter holds a cursor; single mode has nothing to close.
		if (mPager != null && mPager.getAdapter() instanceof ChallengeResultAdapter) {
			((ChallengeResultAdapter) mPager.getAdapter()).mCursor.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.challenge_details, menu);
		(menu.findItem(R.id.menu_view_profile)).setVisible(!Application.getKidSafe());
		return true;
	}

}
