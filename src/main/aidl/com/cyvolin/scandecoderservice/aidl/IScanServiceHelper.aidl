package com.cyvolin.scandecoderservice.aidl;

import com.cyvolin.scandecoderservice.aidl.IScanClientCallback;

interface IScanServiceHelper
{
	void registerCallback(IScanClientCallback callback);
	void unregisterCallback(IScanClientCallback callback);
	void connect();
	void disconnect();
	void startScan();
	void startScanOneTimes();
	void stopScan();
	boolean isScaning();
}
