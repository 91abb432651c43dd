/*
 * Sends barcode scans, codemon releases and arcane summons to the server through `runInTask`, each
 * built as an anonymous `ApiCall` that sets parameters, optionally parses XML and notifies a
 * generic listener. A scan request also carries how many times this device has already scanned the
 * barcode, read from the local barcode DAO. The scan response is tagged with its barcode before
 * delivery.
 */
package net.brisavia.codemon.api.remote;

import android.content.Context;

import java.util.List;

import net.brisavia.codemon.api.GenericListener;
import net.brisavia.codemon.api.remote.handlers.ApiXmlHandler;
import net.brisavia.codemon.api.remote.handlers.ArcaneSummonXmlHandler;
import net.brisavia.codemon.api.remote.handlers.ScanXmlHandler;
import net.brisavia.codemon.api.remote.items.ArcaneSummonResult;
import net.brisavia.codemon.dao.BarcodesDao;
import net.brisavia.codemon.game.Codemon;
import net.brisavia.codemon.game.ScanResponse;
import net.brisavia.codemon.game.SummonType;
import net.brisavia.codemon.util.ScanInfo;

import org.apache.http.NameValuePair;

public class OtherApi extends BaseApiImpl {

	/**
	 * Needed by the barcode DAO lookup and by the scan XML handler.
	 */
	private Context mContext;

	public OtherApi(Context c, PlattySoftComposedApi parent) {
		super(parent);
		this.mContext = c;
	}

	public void scan(final String barcode, final GenericListener<ScanResponse> listener) {
		runInTask("scan", listener, new ApiCall<ScanResponse>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// The lookup key is the content of a `ScanInfo` built from the barcode with 0,
				// turned to a string, not the raw barcode text.
				int numScans = BarcodesDao.getNumScans(mContext, String.valueOf(new ScanInfo(barcode, 0).getContent()));
				addValues(nameValuePairs, "numScans", numScans);
				addValues(nameValuePairs, "barcode", barcode);
			}

			@Override
			public ApiXmlHandler<ScanResponse> getXmlHandler() {
				return new ScanXmlHandler(mContext);
			}

			@Override
			public void notifyListener(ScanResponse result) {
				// With no parsed response the listener gets an error with an empty message, and
				// the return keeps `setBarcode` off a null object.
				if (result == null) {
					listener.onError("");
					return;
				}
				// Attaching the barcode lets the listener know which scan this response answers.
				result.setBarcode(barcode);
				listener.onOperationCompleted(result);
			}

		});
	}
	
	public void codemonRelease(final String codemonId, final GenericListener<Void> listener) {
		runInTask("codemons/release", listener, new ApiCall<Void>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				addValues(nameValuePairs, "codemonId", codemonId);
			}

			@Override
			public void notifyListener(Void result) {
				listener.onOperationCompleted(result);
			}

		});
	}
	
	public void summonArcane(final Codemon codemon1, final Codemon codemon2, final SummonType summonType, 
			final GenericListener<ArcaneSummonResult> listener) {
		runInTask("codemons/summonarcane", listener, new ApiCall<ArcaneSummonResult>() {

			@Override
			public void setRequestValues(List<NameValuePair> nameValuePairs) {
				// Codemons are identified to the server by their global ids; the summon type is
				// sent as its `toString` text.
				addValues(nameValuePairs, "codemonId1", codemon1.getGlobalId());
				addValues(nameValuePairs, "codemonId2", codemon2.getGlobalId());
				addValues(nameValuePairs, "summonType", summonType.toString());
			}

			@Override
			public ApiXmlHandler<ArcaneSummonResult> getXmlHandler() {
				return new ArcaneSummonXmlHandler();
			}

			@Override
			public void notifyListener(ArcaneSummonResult result) {
				listener.onOperationCompleted(result);
			}

		});
	}
}
