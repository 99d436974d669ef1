/*
 * Checks DecoderHelper against the ScanService by recording listener events as strings in arrival
 * order. The @Before method resets the service's static state, binds, idles so the connection
 * completes, and calls connectEngine. Every test therefore starts with the two connect events at
 * indices 0 and 1, and the indices asserted below count on from there.
 */
package com.cyvolin.decoderapi;

import static com.cyvolin.decoderapi.DecoderHelperExample.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvolin.scandecoderservice.ScanService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecoderHelperTest
{
	private final List<String> events = new ArrayList<>();
	private Application app;
	private DecoderHelper helper;

	@Before
	public void connect()
	{
		// barcodes and broadcastOutput are static, so without this reset they would carry over
		// from an earlier test.
		ScanService.barcodes.clear();
		ScanService.broadcastOutput = false;
		app = DecoderHelperExample.installScanService();
		helper = new DecoderHelper(app);
		helper.setDecoderHelperListeners(new DecoderHelperExample.Listener()
		{
			// Records instead of printing, so assertions can inspect the exact order of events.
			void event(String event) { events.add(event); }
		});
		assertTrue(helper.connect());
		idle();
		helper.connectEngine();
	}

	@Test
	public void connectRegistersCallback()
	{
		assertEquals(asList("onStartDecoderConnect", "onDecoderConnected"), events);
	}

	@Test
	public void startScanReadsEveryBarcodeUntilStopped()
	{
		ScanService.barcodes.addAll(asList("4006381333931", "AB-7"));
		helper.startScan();
		// With two barcodes queued, the service first reports a multi result, then one result per
		// barcode in list order. That gives index 2 for the multi result, then 3 and 4.
		assertEquals("onDecodeMultiResultCallback", events.get(2));
		// The length is the string length, 13. The aimId of 67 is the service's 'C' printed as a
		// number.
		assertTrue(events.get(3).startsWith("onDecodeTwoResultCallback 4006381333931 length=13 aimId=67 "));
		assertTrue(events.get(4).startsWith("onDecodeTwoResultCallback AB-7 length=4 "));
		assertTrue(helper.isScaning());
		helper.stopScan();
		assertFalse(helper.isScaning());
	}

	@Test
	public void startScanOneTimesIgnoresARepeatWithin300ms()
	{
		ScanService.barcodes.addAll(asList("111", "222"));
		helper.startScanOneTimes();
		helper.startScanOneTimes();
		assertTrue(events.get(2).startsWith("onDecodeTwoResultCallback 111 "));
		// The service would hand out 222 on a second call. Exactly three events therefore means
		// the immediate repeat produced no result.
		assertEquals(3, events.size());
	}

	@Test
	public void scanWithDecoderNotOpenFails()
	{
		// The service's disconnect adds two events at indices 2 and 3. The failure then lands at
		// index 4, with type 1 and "decoder not open", because the decoder is no longer open.
		helper.disconnectEngine();
		ScanService.barcodes.add("111");
		helper.startScan();
		assertTrue(events.get(4).startsWith("onDecoderFailed"));
	}

	@Test
	public void resultBroadcastReachesListener()
	{
		// This first broadcast is sent while the permission is denied. The assertion below expects
		// the next event to be the XY9 result, so this broadcast must produce no event.
		shadowOf(app).denyPermissions(DecoderHelper.RESULT_PERMISSION);
		app.sendBroadcast(new Intent("com.android.receive_scan_action"));
		shadowOf(app).grantPermissions(DecoderHelper.RESULT_PERMISSION);
		// The extra names must match the keys the helper reads. The values come back verbatim in
		// the formatted event.
		app.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", "XY9").putExtra("aimId", (byte) 69)
				.putExtra("codeId", (byte) 100).putExtra("length", 3).putExtra("aimModifier", (byte) 52).putExtra("decodeTime", 25L));
		idle();
		assertEquals("onDecodeTwoResultCallback XY9 length=3 aimId=69 codeId=100 aimModifier=52 decodeTime=25", events.get(2));
	}

	@Test
	public void disconnectStopsEvents()
	{
		// Cleared so that the expected list below holds only the events caused by disconnect().
		events.clear();
		helper.disconnect();
		// Two of these come from the service's disconnect. The trailing onStartDecoderDisconnect
		// is also required.
		assertEquals(asList("onStartDecoderDisconnect", "onDecoderDisconnected", "onStartDecoderDisconnect"), events);
		helper.connectEngine();
		app.sendBroadcast(new Intent("com.android.receive_scan_action").putExtra("data", "XY9"));
		idle();
		// Neither connectEngine nor a result broadcast after disconnect may add an event, so the
		// count must stay at three.
		assertEquals(3, events.size());
		helper.stopScanService();
		// Stopping must target the same component the service was bound under.
		assertEquals(DecoderHelperExample.SCAN_SERVICE, shadowOf(app).getNextStoppedService().getComponent());
	}
}
