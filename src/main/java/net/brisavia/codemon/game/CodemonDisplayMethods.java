/*
 * Declares the level, image, name and epic accessors a creature exposes for display.
 */
package net.brisavia.codemon.game;

import android.content.Context;
import android.graphics.Bitmap;

public interface CodemonDisplayMethods {
	public int getLevel();
	public Bitmap getImageBitmap(Context context);
	public String getName(Context context);
	boolean isEpic();
}
