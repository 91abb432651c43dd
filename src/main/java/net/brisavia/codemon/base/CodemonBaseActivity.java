package net.brisavia.codemon.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import net.brisavia.codemon.R;

public abstract class CodemonBaseActivity extends CodemonBaseBaseActivity
{
	public static final String EXTRAS_CODEMON_ID = "net.brisavia.codemon.id";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Single 'Main' view
		setContentView(R.layout.fragment_activity);
		// A fragment restored from saved state stays; only a fresh start loads a new one.
		if (savedInstanceState == null)
		{
			loadOnMainContainer(createMainFragment());
		}
	}

	protected void loadOnMainContainer(Fragment main)
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.replace(R.id.mainFragment, main);
			// This lets the commit run after state is saved. The change can then be lost if the
			// activity is restored.
			ft.commitAllowingStateLoss();
		}
		catch (IllegalStateException ex)
		{
			// The fragment is not loaded if the transaction can't be started
		}
	}

	protected abstract Fragment createMainFragment();

	/**
	 * Is null until the asynchronous commit has run. It throws ClassCastException if the fragment
	 * is not a CodemonBaseFragment.
	 */
	protected CodemonBaseFragment getMainFragment()
	{
		return (CodemonBaseFragment) getSupportFragmentManager().findFragmentById(R.id.mainFragment);
	}

	/**
	 * This is the base context, not the activity itself.
	 */
	protected Context getContext()
	{
		return getBaseContext();
	}

	protected void setText(int resId, String value)
	{
		((TextView) findViewById(resId)).setText(value);
	}
}
