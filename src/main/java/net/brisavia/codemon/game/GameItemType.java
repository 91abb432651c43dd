/*
 * Categories an item reports through GameItem.getGameItemType.
 */
package net.brisavia.codemon.game;

public enum GameItemType {

    Aura,
    Spell,
    Codemon,
    Potion,
    Summon,
    Codebuck,
    ;


}
