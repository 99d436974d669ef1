package com.cyvolin.scandecoderservice.aidl;

interface IScanClientCallback
{
	void onStartDecoderConnect();
	void onDecoderConnected();
	void onStartDecoderDisconnect();
	void onDecoderDisconnected();
	void onDecodeMultiResultCallback();
	void onDecodeTwoResultCallback(String barcodeStr, byte aimId, byte codeId, int length, byte aimModifier, long decodeTime);
	void onDecoderFailed(int failType, String failDetail);
}
