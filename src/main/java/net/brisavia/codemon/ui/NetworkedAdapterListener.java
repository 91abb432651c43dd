package net.brisavia.codemon.ui;

/**
 * Reports a finished network operation by type code, or an error message.
 */
public interface NetworkedAdapterListener {

	void onNetworkOperationCompleted(int operationType);

	void onError(String error);

}
