/*
 * Combined remote API type returned by ApiFactory. It merges the user, battle, shop and messaging
 * interfaces and adds barcode scanning, Codemon release, arcane summoning from two Codemon and
 * initialization with a context.
 */
package net.brisavia.codemon.api;

import android.content.Context;

import net.brisavia.codemon.api.remote.items.ArcaneSummonResult;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.SummonType;

public interface CodeMonRemoteApi extends UserApi, BattlesApi, ShopApi, MessagingApi {

    void scan(String code, GenericListener<ScanResponse> listener);

    void codemonRelease(String codemonId, GenericListener<Void> genericListener);

    void summonArcane(Codemon first, Codemon second, SummonType summonType,
            GenericListener<ArcaneSummonResult> listener);

    void initialize(Context context);
}
