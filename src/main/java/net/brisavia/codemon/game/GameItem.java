/*
 * Common type for game objects, each reporting its GameItemType category.
 */
package net.brisavia.codemon.game;

public interface GameItem {

    GameItemType getGameItemType();
}
