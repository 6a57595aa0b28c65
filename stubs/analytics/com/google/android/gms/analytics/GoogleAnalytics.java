package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics (a remote service that is not rebuilt here): it hands out
 * trackers that only write their hits to the log. Only the members the app calls.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics instancia;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if(instancia == null)
			instancia = new GoogleAnalytics();
		return instancia;
	}

	public Tracker newTracker(String propertyId)
	{
		return new Tracker(propertyId);
	}

	public Tracker newTracker(int configResId)
	{
		return new Tracker("xml:" + configResId);
	}

	public void reportActivityStart(Activity activity)
	{
	}

	public void reportActivityStop(Activity activity)
	{
	}
}
