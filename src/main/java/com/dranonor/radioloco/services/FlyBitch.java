package com.dranonor.radioloco.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dranonor.radioloco.activities.AMsgRec;
import com.dranonor.tablet.R;

/**
 * Aviso de mensaje recibido: mientras corre muestra una notificacion que abre AMsgRec al tocarla.
 * Controller lo inicia con cada mensaje {RT| y AMsgRec lo detiene al abrirse.
 */
public class FlyBitch extends Service
{
	private static final int AVISO = 1;

	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Intent bandeja = new Intent(this, AMsgRec.class);
		bandeja.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification aviso = new Notification.Builder(this)
				.setContentTitle("Mensaje recibido")
				.setContentText("Toque para leer sus mensajes")
				.setSmallIcon(R.drawable.msgimage)
				.setContentIntent(PendingIntent.getActivity(this, 0, bandeja, PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(AVISO, aviso);
		return START_NOT_STICKY;
	}

	public void onDestroy()
	{
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AVISO);
		super.onDestroy();
	}
}
