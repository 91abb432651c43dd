package net.brisavia.codemon.ui;

/**
 * One entry of a QuickAction menu, told apart by the id it was added with.
 */
public class ActionItem {

	private final int mId;

	public ActionItem(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
