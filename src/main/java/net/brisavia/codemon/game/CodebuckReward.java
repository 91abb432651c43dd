/*
 * Game item carrying a fixed codebuck amount set at construction, with no behaviour beyond
 * reporting it.
 */
package net.brisavia.codemon.game;

public class CodebuckReward implements GameItem {

    private int mAmount;

    public CodebuckReward(int amount) {
        mAmount = amount;
    }

    @Override
    public GameItemType getGameItemType() {
        return GameItemType.Codebuck;
    }

    public int getAmount() {
        return mAmount;
    }

}
