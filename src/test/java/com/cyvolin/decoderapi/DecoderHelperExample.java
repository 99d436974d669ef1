/*
 * Drives DecoderHelper end to end under Robolectric against the ScanService in this tree and
 * prints every listener event. installScanService maps the service's binder to SCAN_SERVICE and
 * grants the helper's result permission. idle drains the main looper so queued binding and
 * broadcast work runs. run seeds barcodes from the "barcodes" system property and connects. It
 * scans once, switches the service to broadcast output and scans continuously, then tears
 * everything down. DecoderHelperTest reuses all three helpers.
 */
package com.cyvolin.decoderapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.cyvolin.scandecoderservice.ScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecoderHelperExample
{
	/**
	 * The bound binder is returned only for this exact component, so its package and class must be
	 * the ones the helper binds to.
	 */
	static final ComponentName SCAN_SERVICE = new ComponentName("com.cyvolin.scandecoderservice", ScanService.class.getName());

	static Application installScanService()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands this binder to any bindService call for SCAN_SERVICE. The connection
		// callback is posted to the main looper, which is why callers run idle() after connect().
		shadowOf(app).setComponentNameAndServiceForBindService(SCAN_SERVICE, Robolectric.setupService(ScanService.class).onBind(null));
		shadowOf(app).grantPermissions(DecoderHelper.RESULT_PERMISSION);
		return app;
	}

	static void idle()
	{
		// In Robolectric's paused looper mode, posted tasks such as service connections and
		// broadcast deliveries run only when the looper is idled like this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every callback funnels into event(), so a subclass can collect the strings instead of
	 * printing them; DecoderHelperTest asserts on exactly these formats.
	 */
	static class Listener implements DecoderHelperListener
	{
		void event(String event) { System.out.println(event); }
		public void onStartDecoderConnect() { event("onStartDecoderConnect"); }
		public void onDecoderConnected() { event("onDecoderConnected"); }
		public void onStartDecoderDisconnect() { event("onStartDecoderDisconnect"); }
		public void onDecoderDisconnected() { event("onDecoderDisconnected"); }
		public void onDecodeMultiResultCallback() { event("onDecodeMultiResultCallback"); }
		public void onDecoderFailed(int failType, String failDetail) { event("onDecoderFailed " + failType + " " + failDetail); }

		public void onDecodeTwoResultCallback(DecoderHelperResult r)
		{
			// Byte fields print as decimal numbers, so the stub's 'C' aimId appears as aimId=67.
			event("onDecodeTwoResultCallback " + r.barcodeStr + " length=" + r.length + " aimId=" + r.aimId + " codeId=" + r.codeId
					+ " aimModifier=" + r.aimModifier + " decodeTime=" + r.decodeTime);
		}
	}

	@Test
	public void run()
	{
		Application app = installScanService();
		// The default list splits into three barcodes: 4006381333931, ABC-1 and Z. The service
		// removes them from the front as it scans.
		ScanService.barcodes.addAll(Arrays.asList(System.getProperty("barcodes", "4006381333931,ABC-1,Z").split(",")));
		DecoderHelper helper = DecoderHelper.getInstance(app);
		helper.setDecoderHelperListeners(new Listener());
		System.out.println("connect() " + helper.connect());
		idle();
		helper.connectEngine();
		// A one-time scan takes only the first barcode, so with the defaults, ABC-1 and Z are left
		// for startScan.
		helper.startScanOneTimes();
		// From here the service sends results as broadcasts instead of direct callbacks, so they
		// reach the listener only after the idle() below.
		ScanService.broadcastOutput = true;
		helper.startScan();
		idle();
		System.out.println("isScaning() " + helper.isScaning());
		helper.stopScan();
		helper.disconnect();
		helper.stopScanService();
	}
}
