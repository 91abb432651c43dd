/*
 * Two summon kinds with fixed prices, Basic 50000 and Special 25, and 0 for any constant without a
 * case.
 */
package net.brisavia.codemon.game;

public enum SummonType {
    Basic,
    Special,
    ;


    public int getPrice() {
        int price;

        switch (this) {
            case Basic:
                price = 50000;
                break;
            case Special:
                price = 25;
                break;
            default:
                price = 0;
        }

        return price;
    }
}
