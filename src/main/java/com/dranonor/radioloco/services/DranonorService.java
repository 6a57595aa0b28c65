/*
 * Base class for started services that each listen for broadcasts on one action. The subclass
 * supplies that action name through initService on the first start. The name is stored in module,
 * which then serves as both the log prefix and the receiver's only filter action. Each matching
 * broadcast is handed to processCommand. onDestroy unregisters the receiver, and binding is not
 * offered because onBind returns null.
 */
package com.dranonor.radioloco.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public abstract class DranonorService extends Service
{
	protected static String TAG = "RLPlus";
	protected String module = "NONE";
	/**
	 * Guards the one-time setup, because onStartCommand runs again on every startService call.
	 */
	private boolean initialized = false;
	private IntentFilter filter;
	
	public final IBinder onBind(Intent intent)
	{
		return null;
	}
	
	public final void onCreate()
	{
		Log.i(TAG, module + ": ONCREATE");
	}
		
	public void onDestroy()
	{		
		Log.i(TAG, module + ": "+ "ONDESTROY DE DRANONOR SERVICE");
		
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}
	
	public final int onStartCommand(Intent intent, int flags, int startId)
	{		
		Log.i(TAG, module + ": "+ "ON START");
		
		if (!initialized)
		{
			// Until the first start, module stays "NONE", so earlier log lines use that prefix.
			module = initService();
			initialized = true;
			
			Log.i(TAG, module + ": "+ "INITIALIZED");

			filter = new IntentFilter();
			filter.addAction(module);
			// From API 33 on, a receiver for non-system broadcasts must declare whether it is
			// exported; RECEIVER_NOT_EXPORTED limits delivery to this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(receiver, filter);
		}
		
		// After the system recreates the service, initialized is false again on the new instance,
		// so the receiver is registered anew.
		return START_STICKY;
	}

	abstract public String initService();	
	abstract public void processCommand(Intent intent);
	
	public final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// A failing command is logged here rather than thrown out of onReceive.
				processCommand(intent);						
			}catch( Exception error)
			{error.printStackTrace();
				Log.e(TAG,"Hay un Error en DranonorService");
				
			}
		}
		
	};
}
