/*
 * Game item wrapping a PotionType, exposing its image and name resource and reporting the Potion
 * category.
 */
package net.brisavia.codemon.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.brisavia.codemon.Application;

public class Potion implements GameItem, GameItemInfo {

    private PotionType mType;

    public Potion(PotionType type) {
        mType = type;
    }

    @Override
    public Bitmap getImageBitmap() {
        // Decodes a new Bitmap from resources on each call; nothing is cached.
        return BitmapFactory.decodeResource(Application.getContext().getResources(), mType.getImageResId());
    }

    @Override
    public int getNameResId() {
        return mType.getStringResId();
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Potion;
    }
}
