/*
 * initService creates the TextToSpeech engine and returns C.TTS to the base service. onInit
 * switches the engine to Spanish once it is ready, processCommand queues text to speak, and
 * onDestroy shuts the engine down.
 */
package com.dranonor.radioloco.services;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.dranonor.radioloco.C;

import java.util.Locale;

/**
 * Voz de la aplicacion: recibe los broadcast "TTS" y, con CMD C.SAY, dice el TEXT que traen.
 */
public class STextToSpeech extends DranonorService implements TextToSpeech.OnInitListener
{
	private TextToSpeech tts;

	@Override
	public String initService()
	{
		tts = new TextToSpeech(getApplicationContext(), this);
		return C.TTS;
	}

	public void onInit(int status)
	{
		if(status == TextToSpeech.SUCCESS)
			tts.setLanguage(new Locale("es"));
	}

	@Override
	public void processCommand(Intent intent)
	{
		// Any other CMD, or a missing one read as 0, is ignored.
		if(intent.getIntExtra("CMD", 0) == C.SAY)
		{
			Log.i(TAG, module + ": DICE " + intent.getStringExtra("TEXT"));
			// QUEUE_ADD places the text after anything still being spoken instead of cutting it
			// off.
			tts.speak(intent.getStringExtra("TEXT"), TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	@Override
	public void onDestroy()
	{
		if(tts != null)
			tts.shutdown();
		super.onDestroy();
	}
}
