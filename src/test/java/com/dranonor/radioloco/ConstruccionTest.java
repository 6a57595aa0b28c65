/*
 * Robolectric tests that run without a central. One builds ASplash and checks its layout and first
 * dialog. The other starts STextToSpeech and checks that a TTS broadcast reaches the speech
 * engine.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranonor.radioloco.activities.ASplash;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The build joins manifest, theme, resources and the app's own missing classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstruccionTest
{
	@Test
	public void splashAbreConSuLayout()
	{
		ASplash splash = Robolectric.buildActivity(ASplash.class).setup().get();

		assertTrue(splash.findViewById(R.id.textpin) instanceof TextView);
		// ingresar starts invisible; the central tests see it shown only once the connection
		// cannot be made.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.ingresar).getVisibility());
		// the location provider is off by default: the splash asks for it with its own texts
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.app_name), shadowOf(gps).getTitle().toString());
	}

	@Test
	public void textoDeTTSSeDice()
	{
		// create and then startCommand, so the service is running when the broadcast goes out.
		Robolectric.buildService(STextToSpeech.class).create().startCommand(0, 1);
		Intent voz = new Intent(C.TTS);
		voz.putExtra("CMD", C.SAY);
		voz.putExtra("TEXT", "Bienvenido");
		RuntimeEnvironment.getApplication().sendBroadcast(voz);
		// Idling the main looper delivers the broadcast; ShadowTextToSpeech records what the
		// engine was asked to speak.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Bienvenido", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}
}
