/*
 * Connects an app to an external scan decoder service and passes its scan events and barcode
 * results to one registered listener. connect() binds the service and also registers a broadcast
 * receiver, so results can arrive either through the binder callback or as broadcasts, and both
 * produce a DecoderHelperResult. Once the binding completes, the control methods forward to the
 * service. disconnect() undoes connect() in reverse.
 */
package com.cyvolin.decoderapi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cyvolin.scandecoderservice.aidl.IScanClientCallback;
import com.cyvolin.scandecoderservice.aidl.IScanServiceHelper;

public class DecoderHelper
{
	private static String TAG = "DecoderHelper";
    
    private IScanServiceHelper service;
    private ScanServiceConn conn;
    private Intent serviceIntent;
    private Context mContext = null;
    private static DecoderHelper instance;
    
    /**
     * 限定时间内，只执行一次
     */
    private static long sTime;
    private DecoderHelperListener observer;
    static final String RESULT_PERMISSION = "com.cyvolin.scandecoderservice.permission.SCAN_RESULT";
    
    public DecoderHelper(Context context)
    {
        mContext = context;
        serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.cyvolin.scandecoderservice", "com.cyvolin.scandecoderservice.ScanService"));

    }
    
    /**
     * Caches the first instance it builds, using the application context, so later calls get that
     * same object and their context argument is ignored.
     */
    public static DecoderHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new DecoderHelper(context.getApplicationContext());
        return instance;
    }
    
    /**
     * Receives binding events for the service; the service field stays null until
     * onServiceConnected runs.
     */
    class ScanServiceConn implements ServiceConnection
    {
        public void onServiceConnected(ComponentName name, IBinder iservice)
        {
            // Exceptions from registering the callback are swallowed, so if registration fails, no
            // callback events will arrive.
            service = IScanServiceHelper.Stub.asInterface(iservice);
            try
            {
                service.registerCallback(mScanClientCallback);
                Log.d(TAG, "service.registerCallback(mScanClientCallback)");
            } catch (Exception e)
            {
            }
        }
        
        /**
         * Tries to unregister the callback and stop the engine when the binding drops; any failure
         * here is silently ignored.
         */
        public void onServiceDisconnected(ComponentName name)
        {
            Log.d(TAG, "disconnect() mContext.unbindService(conn)");
            try
            {
                Log.d(TAG,"service.unregisterCallback+++");
                service.unregisterCallback(mScanClientCallback);
                Log.d(TAG,"service.unregisterCallback---");
                disconnectEngine();
            } catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Runs the service's events through to the current observer; each event is dropped when no
     * listener is set. Scan results are packed into a DecoderHelperResult in the same shape the
     * broadcast path builds.
     */
    private IScanClientCallback mScanClientCallback = new IScanClientCallback.Stub() {
        public void onStartDecoderConnect() {
        	if(observer!=null)
        	{
        		observer.onStartDecoderConnect();
        	}
        };
        
        public void onDecoderConnected() {
        	if(observer!=null)
        	{
        		observer.onDecoderConnected();
        	}
        };
        
        public void onStartDecoderDisconnect() {
        	if(observer!=null)
        	{
        		observer.onStartDecoderDisconnect();
        	}
        };
        
        public void onDecoderDisconnected() {
        	if(observer!=null)
        	{
        		observer.onDecoderDisconnected();
        	}
        };
        
        public void onDecodeMultiResultCallback() {
        	if(observer!=null)
        	{
        		observer.onDecodeMultiResultCallback();
        	}
        	
        };
        
        public void onDecodeTwoResultCallback(String barcodeStr,byte aimId,byte codeId,int length,byte aimModifier,long decodeTime)
        {
	    	if(observer!=null)
	    	{
	    		observer.onDecodeTwoResultCallback(new DecoderHelperResult(barcodeStr, aimId, codeId, length, aimModifier, decodeTime));
	    	}
	    	
        };
        
        public void onDecoderFailed(int failType,String failDetail)
        {
        	if(observer!=null)
        	{
        		observer.onDecoderFailed(failType, failDetail);
        	}
        };
    };
    
    
    /**
     * Makes a new connection object on every call and returns only the bindService result, so true
     * means binding was started, not that the service is connected yet. The receiver accepts only
     * broadcasts from senders that hold RESULT_PERMISSION.
     */
    public boolean connect() {
        conn = new ScanServiceConn();
        boolean isSuccess = mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "connect() sdk version=" + version + "sdk versiontime=" + versiontime);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.receive_scan_action");
        mContext.registerReceiver(mResultReceiver, filter, RESULT_PERMISSION, null);
        return isSuccess;
    }

    /**
     * Stops the engine, unregisters the receiver and the callback, and logs any exception.
     * Unbinding sits outside the try so it still runs if those earlier steps throw.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect() mContext.unbindService(conn)");
        try {
            disconnectEngine();
            mContext.unregisterReceiver(mResultReceiver);
            Log.d(TAG, "service.unregisterCallback+++");
            if(service!=null)
            {
            	service.unregisterCallback(mScanClientCallback);
            }
            Log.d(TAG, "service.unregisterCallback---");
        } catch (Exception e) {
            Log.d(TAG, "disconnect() Exception e=" + e);
        }
        mContext.unbindService(conn);
        // The listener is told about the disconnect here directly, without waiting for the service
        // to report it.
        if(observer!=null)
        {
        	observer.onStartDecoderDisconnect();
        }
    }

    public void stopScanService() {
        mContext.stopService(serviceIntent);
    }
    
    public void setDecoderHelperListeners(DecoderHelperListener observer) {
    	this.observer = observer;
    }

	/**
	 * Like the other control methods, this does nothing before the service is bound, because the
	 * exception from the null service is caught and dropped.
	 */
	public void connectEngine() {
        try
        {
			service.connect();
        } catch (Exception e)
        {
        }
	}

	public void disconnectEngine() {
        try
        {
			service.disconnect();
        } catch (Exception e)
        {
        }
	}

	public void startScan() {
        try
        {
			service.startScan();
        } catch (Exception e)
        {
        }
	}

	/**
	 * Drops calls that come within 300 ms of the last successful one. For example, a success at
	 * 1000 ms blocks a call at 1200 ms (200 < 300) but allows one at 1350. The first call always
	 * passes, since sTime starts at 0.
	 */
	public void startScanOneTimes() {
        long cTime = System.currentTimeMillis();
        if ((cTime - sTime) < 300)
        {
            return;
        }
        try
        {
			service.startScanOneTimes();
			// sTime is set only after the service call succeeds, so a failed call does not start
			// the 300 ms window.
			sTime = System.currentTimeMillis();
        } catch (Exception e)
        {
        }
	}

	public void stopScan() {
        try
        {
			service.stopScan();
        } catch (Exception e)
        {
        }
	}

	/**
	 * Returns false both when no scan is running and when the service is unbound or the call
	 * fails.
	 */
	public boolean isScaning() {
    	try
		{
			return service.isScaning();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Written to the log in connect() along with versiontime.
     */
    public static final int version = 6;
    private static final String versiontime = "2017-10-20notinstance";
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver()
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
	    	String barcodeStr =  intent.getStringExtra("data");
	    	Log.d(TAG, "mResultReceiver receive=" + barcodeStr);
	    	if(observer!=null)
	    	{
	    		if(intent==null)
	    		{
                   return;
	    		}
    		
	    		// Any extra that is missing from the broadcast is read as zero.
	    		observer.onDecodeTwoResultCallback(new DecoderHelperResult(intent.getStringExtra("data"), 
		    		intent.getByteExtra("aimId", (byte)0), 
		    		intent.getByteExtra("codeId", (byte)0), 
		    		intent.getIntExtra("length", 0), 
		    		intent.getByteExtra("aimModifier", (byte)0), 
		    		intent.getLongExtra("decodeTime", 0)));
	    	}
    	}
    };

}
