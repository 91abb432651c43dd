/*
 * Listener that receives one typed result on success, or the inherited error message.
 */
package net.brisavia.codemon.api;

public interface GenericListener<ReturnType> extends BaseListener {

    void onOperationCompleted(ReturnType result);
}
