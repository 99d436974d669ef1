/*
 * Callbacks through which decoder connection and disconnection steps, decode results and failures
 * (numeric type plus detail text) reach a listener.
 */
package com.cyvolin.decoderapi;

public interface DecoderHelperListener
{
	void onStartDecoderConnect();
	void onDecoderConnected();
	void onStartDecoderDisconnect();
	void onDecoderDisconnected();
	void onDecodeMultiResultCallback();
	void onDecodeTwoResultCallback(DecoderHelperResult result);
	void onDecoderFailed(int failType, String failDetail);
}
