/*
 * Shows one help page and lets the user move to its subpages. onCreate reads a topic name from the
 * launching intent, or uses Home when there is none. It puts that topic's icon, title and text in
 * a list header, then lists the topic's subsections as rows below it. Tapping a row either opens
 * the Facebook page or starts another HelpActivity for the chosen subtopic, so each level of help
 * is a new screen on the back stack.
 */
package net.brisavia.codemon.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brisavia.codemon.GameEvent;
import net.brisavia.codemon.R;
import net.brisavia.codemon.base.CodemonBaseBaseActivity;
import net.brisavia.codemon.players.SimpleListItem;
import net.brisavia.codemon.sound.SoundManager;
import net.brisavia.codemon.ui.CustomFontSimpleAdapter;

public class HelpActivity extends CodemonBaseBaseActivity implements
		OnItemClickListener {

	/**
	 * Topic of this screen, set once in onCreate; onItemClick relies on its getSubsections order
	 * matching the rows built from it.
	 */
	private HelpTopic mTopic;

	/**
	 * Intent extra holding the enum constant's name; onItemClick writes it and onCreate reads it
	 * back with valueOf.
	 */
	private static final String HELP_TOPIC_EXTRA = "HelpTopic.extra.string";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		String topicName = getIntent().getStringExtra(HELP_TOPIC_EXTRA);
		if (topicName == null) {
			mTopic = HelpTopic.Home;
		} else {
			// valueOf throws IllegalArgumentException for a name that is not an enum constant, so
			// only names produced by HelpTopic.toString are expected here.
			mTopic = HelpTopic.valueOf(topicName);
		}

		// Add header
		View headerView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.help_header, null);
		ImageView iv = (ImageView) headerView.findViewById(R.id.helpIcon);
		iv.setImageResource(mTopic.getImageResId());

		TextView title = (TextView) headerView.findViewById(R.id.helpTitle);

		// Only About builds its title at runtime (app name plus version); every other topic uses a
		// fixed string resource.
		if (mTopic.hasSpecialTitle()) {
			title.setText(mTopic.getTitleString(getBaseContext()));
		} else {
			title.setText(mTopic.getTitleResId());
		}

		TextView text = (TextView) headerView.findViewById(R.id.helpContent);
		text.setText(mTopic.getTextResId());
		// Without a movement method, links inside the help text would show but not respond to
		// taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());

		ListView subsections = (ListView) findViewById(R.id.helpSubsections);
		// The header takes list position 0, so subsection i appears at position i + 1; onItemClick
		// subtracts one to undo this.
		subsections.addHeaderView(headerView);
		// A zero cache color hint is transparent, so the list background shows through while
		// scrolling.
		subsections.setCacheColorHint(0);

		List<HashMap<String, Object>> data = populateData(mTopic
				.getSubsections());
		ListAdapter adapter = new CustomFontSimpleAdapter(this, data,
				R.layout.help_list_item, SimpleListItem.sFrom, new int[] {
						R.id.helpItemImage, R.id.helpItemText });
		subsections.setAdapter(adapter);
		subsections.setOnItemClickListener(this);

		return;
	}

	/**
	 * Builds one row per subsection, in the same order as the array, holding the subsection's icon
	 * and title text. An empty array gives an empty list, so only the header shows.
	 */
	private List<HashMap<String, Object>> populateData(HelpTopic[] subsections) {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < subsections.length; i++) {
			String text = this.getString(subsections[i].getTitleResId());
			int imageResId = subsections[i].getImageResId();

			data.add(new SimpleListItem(imageResId, text));
		}

		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, which has no subsection and is ignored.
		if (position != 0) {
			if (mTopic.getSubsections()[position - 1] == HelpTopic.Facebook) {
				// Open the Facebook app if installed, otherwise the browser
				try {
					// getPackageInfo throws when the Facebook app is absent; the catch also covers
					// a failed startActivity, and either case falls back to the web page.
					getPackageManager().getPackageInfo("com.facebook.katana",
							0);
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("fb://profile/100000000000000")));
				} catch (Exception e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/examplegamepage?v=feed")));
				}

			} else {
				// Go to next Help subpage
				SoundManager.playSound(GameEvent.Select);

				// Starts a new instance rather than reloading this one, so Back returns to the
				// parent topic.
				Intent i = new Intent(this, HelpActivity.class);
				// Enum toString gives the constant name, which onCreate turns back into the topic
				// with valueOf.
				i.putExtra(HELP_TOPIC_EXTRA, mTopic.getSubsections()[position-1]
						.toString());
				startActivity(i);
			}
		}
	}

}
