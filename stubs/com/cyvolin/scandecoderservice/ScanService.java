/* Stand-in for the scanner device's decoder service. */
package com.cyvolin.scandecoderservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyvolin.scandecoderservice.aidl.IScanClientCallback;
import com.cyvolin.scandecoderservice.aidl.IScanServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanService extends Service
{
	public static final List<String> barcodes = new ArrayList<>();
	public static boolean broadcastOutput;
	private static final byte AIM_ID = 'C', CODE_ID = 'j', AIM_MODIFIER = '0';
	private final List<IScanClientCallback> callbacks = new ArrayList<>();
	private boolean open, scanning;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new IScanServiceHelper.Stub()
		{
			public void registerCallback(IScanClientCallback c) { callbacks.add(c); }
			public void unregisterCallback(IScanClientCallback c) { callbacks.remove(c); }
			public void startScan() throws RemoteException { scanning = open; scan(true); }
			public void startScanOneTimes() throws RemoteException { scan(false); }
			public void stopScan() { scanning = false; }
			public boolean isScaning() { return scanning; }

			public void connect() throws RemoteException
			{
				open = true;
				for (IScanClientCallback c : callbacks)
				{
					c.onStartDecoderConnect();
					c.onDecoderConnected();
				}
			}

			public void disconnect() throws RemoteException
			{
				open = scanning = false;
				for (IScanClientCallback c : callbacks)
				{
					c.onStartDecoderDisconnect();
					c.onDecoderDisconnected();
				}
			}
		};
	}

	private void scan(boolean all) throws RemoteException
	{
		String fail = !open ? "decoder not open" : barcodes.isEmpty() ? "no barcode" : null;
		for (IScanClientCallback c : callbacks)
			if (fail != null)
				c.onDecoderFailed(open ? 2 : 1, fail);
			else if (all && barcodes.size() > 1)
				c.onDecodeMultiResultCallback();
		for (int n = fail != null ? 0 : all ? barcodes.size() : 1; n > 0; n--)
		{
			String b = barcodes.remove(0);
			long time = System.currentTimeMillis();
			if (broadcastOutput)
				sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", b).putExtra("aimId", AIM_ID)
						.putExtra("codeId", CODE_ID).putExtra("length", b.length()).putExtra("aimModifier", AIM_MODIFIER).putExtra("decodeTime", time));
			else
				for (IScanClientCallback c : callbacks)
					c.onDecodeTwoResultCallback(b, AIM_ID, CODE_ID, b.length(), AIM_MODIFIER, time);
		}
	}
}
