/*
 * Shown when a scan returns no Codemon, aura or spell. It turns the remaining wait passed in from
 * the response into a relative time phrase appended to the next_time text, and its two buttons
 * close the activity with a result code.
 */
package net.brisavia.codemon.scanresult;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.sound.SoundManager;

public class InvalidScanResultFragment extends CodemonBaseFragment implements OnClickListener {

	/**
	 * Holds the remaining wait in milliseconds, as passed to newInstance.
	 */
	public static final String EXTRAS_TIMESTAMP = "extras.timestamp.long";
	
	public static Fragment newInstance(long remainingTimespan) {
		final Fragment fragment = new InvalidScanResultFragment();
		final Bundle args = new Bundle();
		args.putLong(EXTRAS_TIMESTAMP, remainingTimespan);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.scan_result_invalid;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		long remainingTime = getRemainingTime();
		// Adding the wait to now and comparing the sum with now yields a phrase such as "in 5
		// minutes" for 300000 ms, with minutes as the finest unit.
		CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() + remainingTime, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);

		final TextView tv = (TextView) findViewById(R.id.next_time);
		tv.append(" " + relativeTime);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.scan_more).setOnClickListener(this);
		
	}

	private long getRemainingTime() {
		return getArguments().getLong(EXTRAS_TIMESTAMP, System.currentTimeMillis());
	}
	
	@Override
	public void onClick(View v) {
		// A NullPointerException anywhere in the handler is swallowed, so a click after the
		// fragment has lost its activity does nothing.
		try {
			SoundManager.playSound(GameEvent.Select);
			switch (v.getId()) {
				case R.id.scan_more:
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					break;
				case R.id.back:
					getActivity().setResult(Activity.RESULT_CANCELED);
					getActivity().finish();
					break;
			}
		} catch (NullPointerException e) {		
		}
	}

}
