/*
 * Hosts the challenges screen as a ViewPager of up to six tabs under a title indicator: challenges
 * sent to the player, the player's own challenges, and four arena lists. In kid-safe mode the
 * first tab is dropped by adding one to every pager position in both getItem and getPageTitle, so
 * those two switches and getCount must stay in step. The count of challenges sent to the player is
 * loaded from BattlesDao at creation. It is refreshed through updateOpenToMeCounter, either by
 * OpenToMeBattlesFragment or by onOnlineChallengesReady, and shown in the first tab's title.
 * onResume shows the Codiseum tutorial and marks it completed, or else the dark codeboxes tutorial
 * when its conditions hold.
 */
package net.brisavia.codemon.challenges;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.R;
import net.brisavia.codemon.api.ApiFactory;
import net.brisavia.codemon.api.BattlesApi;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.challenges.adapters.OnlineChallengesAdapter;
import net.brisavia.codemon.challenges.adapters.OpenToMeChallengesAdapter;
import net.brisavia.codemon.challenges.adapters.PlayerChallengesAdapter;
import net.brisavia.codemon.dao.BattlesDao;
import net.brisavia.codemon.dao.CodemonDao;
import net.brisavia.codemon.game.Challenge;
import net.brisavia.codemon.help.HelpTopic;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.tutorial.Tutorial;
import net.brisavia.codemon.tutorial.TutorialInfo;
import net.brisavia.codemon.util.NotificationUtils;

public class CodiseumActivity extends CodemonBaseBaseActivity implements PlayerChallengesAdapter.CounterListener, BattlesApi.ChallengesQueryListener {

	private TitlePageIndicator mIndicator;
	/**
	 * Count appended to the first tab's title, and only when it is above zero.
	 */
	private int mNumOpenToMe = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.codebook_pager);

		setTitle(getString(R.string.dashboard_challenges));

		// Create adapter
		CodiseumArenasAdapter adapter = new CodiseumArenasAdapter(getSupportFragmentManager());

		// Bind it to the viewpager
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// Read before the indicator is bound, so the first title drawn already carries the stored
		// count.
		mNumOpenToMe = BattlesDao.getNumDirectChallenges(this);

		// Bind it to the title indicator
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		mIndicator.setSelectedBold(true);
		mIndicator.setSelectedColor(getResources().getColor(R.color.black));
		mIndicator.setTextColor(getResources().getColor(R.color.darkGray));
		mIndicator.setBackgroundResource(R.color.tab_bg_selected);
		mIndicator.setTypeface(Application.getTypeface());

		// Always opens on the player's own challenges: that is position 1 normally, and position 0
		// in kid-safe mode because of the index shift.
		pager.setCurrentItem(Application.getKidSafe() ? 0 : 1);
	}

	/**
	 * Stores the count, updates the field, then invalidates the indicator so it redraws and
	 * getPageTitle reads the new value; the field must be set before the invalidate.
	 */
	public void updateOpenToMeCounter(int numOpenToMe) {
		BattlesDao.setNumDirectChallenges(this, numOpenToMe);
		mNumOpenToMe = numOpenToMe;
		mIndicator.invalidate();
	}

	@Override
	public void onError(String error) {
		
	}

	@Override
	public void onResolvedCounterReceived(int numResolved) {
	}

	@Override
	public void onOnlineChallengesReady(List<Challenge> onlineChallenges) {
		// The size of the received list is taken as the new count for the first tab.
		updateOpenToMeCounter(onlineChallenges.size());
	}

	@Override
	public HelpTopic getHelpTopic() {
		return HelpTopic.Codiseum;
	}

	@Override
	protected SoundManager.BGMusic getBgMusic() {
		return SoundManager.BGMusic.Codiseum;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Tutorial.shouldDisplay(this, TutorialInfo.CODISEUM)) {
			Tutorial.show(TutorialInfo.CODISEUM, CodiseumActivity.this);
			TutorialInfo.CODISEUM.markAsCompleted(getBaseContext());
		} else if ((ApiFactory.getInstance().getLoggedInUser().getNumMysteryCodeboxes() == 0) && 
				CodemonDao.areDarkCodeboxesEnabled(this)) {
			// Reached only when the Codiseum tutorial is not due, the logged-in user has zero
			// mystery codeboxes and dark codeboxes are enabled.
			Tutorial.show(TutorialInfo.DARK_CODEBOXES, CodiseumActivity.this);
		}
		supportInvalidateOptionsMenu();
	}

	public class CodiseumArenasAdapter extends FragmentPagerAdapter {

		public CodiseumArenasAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			CodemonBaseFragment f = null;
			// Skips the hidden first tab: in kid-safe mode position 3 becomes index 4, which is
			// arena position 2.
			if (Application.getKidSafe()) {
				index++;
			}
			switch (index) {
			case 0:
				f = new OpenToMeBattlesFragment();
				break;
			case 1:
				f = new PlayerChallengesFragment();
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Tab indices 2 to 5 become arena positions 0 to 3 for OnlineChallengesAdapter.
				f = OnlineBattlesFragment.newInstance(index-2);
				break;
			}
			// An index outside 0 to 5 would give null; getCount keeps the shifted index at 5 or
			// below.
			return f;
		}

		@Override
		public int getCount() {
			// One tab fewer in kid-safe mode, so the highest position, 3, shifts to the same last
			// index, 5.
			return Application.getKidSafe() ? 5 : 6;
		}


		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			if (Application.getKidSafe()) {
				position++;
			}
			switch (position) {
			case 0:
				title = getString(R.string.challenges_tab_to_me);
				if (mNumOpenToMe > 0)
					title = title + " (" + mNumOpenToMe + ")";
				break;
			case 1:
				title = getString(R.string.challenges_tab_mine);
				break;
			case 2:
				title = getString(R.string.challenges_tab_arena_1);
				break;
			case 3:
				title = getString(R.string.challenges_tab_arena_2);
				break;
			case 4:
				title = getString(R.string.challenges_tab_arena_3);
				break;
			case 5:
				title = getString(R.string.challenges_tab_arena_4);
				break;
			}
			return title;
		}
	}

	public static class OnlineBattlesFragment extends BattleListFragment {

		/**
		 * Bundle key under which newInstance stores the arena position.
		 */
		private static final String ARG_ARENA_ENTRY = "extra.arena.entry.int";

		@Override
		protected OnlineChallengesAdapter createAdapter() {
			OnlineChallengesAdapter adapter = null;
			// Without arguments, meaning not built through newInstance, the adapter is made
			// without an arena position.
			if (getArguments() != null) {
				int arenaPos = getArguments().getInt(ARG_ARENA_ENTRY);
				adapter = new OnlineChallengesAdapter(getActivity(), this, arenaPos);
			} else {
				adapter = new OnlineChallengesAdapter(getActivity(), this);
			}
			
			return adapter;
		}
		
		public static OnlineBattlesFragment newInstance(int arenaPosition) {
			OnlineBattlesFragment f = new OnlineBattlesFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_ARENA_ENTRY, arenaPosition);
			f.setArguments(args);
			return f;
		}

		@Override
		protected String getEmptyListMessage() {
			return getString(R.string.empty_arena_message);
		}
	}
	
	public static class OpenToMeBattlesFragment extends BattleListFragment {

		@Override
		public void onResume() {
			super.onResume();
			
			// Clears direct challenge notifications each time this tab resumes.
			NotificationUtils.clearDirectChallengeNotifications(getContext());
		}
		
		@Override
		protected OnlineChallengesAdapter createAdapter() {
			return new OpenToMeChallengesAdapter(getActivity(), this);
		}
		
		@Override
		public void onListRetrieved(int numChallenges) {
			// Passes the count to the host so the first tab's title updates; the null check covers
			// a fragment no longer attached, and the cast requires the host to be a
			// CodiseumActivity.
			super.onListRetrieved(numChallenges);
			CodiseumActivity parent = (CodiseumActivity) getActivity();
			if (parent != null) {
				parent.updateOpenToMeCounter(numChallenges);
			}
		}

		@Override
		protected String getEmptyListMessage() {
			return getString(R.string.empty_to_me_message);
		}
	}
}
