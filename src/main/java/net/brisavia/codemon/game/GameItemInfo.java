/*
 * Display data for an item: a bitmap and its name's string resource id.
 */
package net.brisavia.codemon.game;

import android.graphics.Bitmap;

public interface GameItemInfo {

    Bitmap getImageBitmap();

    int getNameResId();
}
