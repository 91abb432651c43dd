/*
 * Shows the error text from a failed scan request, with two buttons that close the activity:
 * RESULT_OK for scan more and RESULT_CANCELED for back.
 */
package net.brisavia.codemon.scanresult;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseFragment;
import net.brisavia.codemon.sound.SoundManager;

public class NetworkErrorFragment extends CodemonBaseFragment implements OnClickListener {

	private static final String ARGS_ERROR_MESSAGE = "args.error.message.string";
	
	public static Fragment newInstance(String errorMessage) {
		final Fragment fragment = new NetworkErrorFragment();
		final Bundle args = new Bundle();
		args.putString(ARGS_ERROR_MESSAGE, errorMessage);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.scan_result_error;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv = (TextView) findViewById(R.id.error_description);
		// The message comes from the API error callback through newInstance; a null message leaves
		// the view empty.
		tv.setText(getArguments().getString(ARGS_ERROR_MESSAGE));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.scan_more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
	}

}
