package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for an analytics tracker: each hit is written to the log with the current screen name.
 */
public class Tracker
{
	private final String id;
	private String pantalla;

	Tracker(String id)
	{
		this.id = id;
	}

	public void setScreenName(String screenName)
	{
		pantalla = screenName;
	}

	public void send(Map<String, String> hit)
	{
		Log.i("Analytics", id + " " + pantalla + " " + hit);
	}
}
