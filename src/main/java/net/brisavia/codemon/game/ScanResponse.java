/*
 * Result of scanning a barcode: validity, the Codemon, Spell or Aura found, scan count and
 * remaining wait.
 */
package net.brisavia.codemon.game;

public interface ScanResponse {

    boolean isValid();
    void setBarcode(String barcode);
    Codemon getCodemon();
    Spell getSpell();
    Aura getAura();

    String getBarcode();
    int getNumScans();
    long getRemainingTimeUntilScan();
}
