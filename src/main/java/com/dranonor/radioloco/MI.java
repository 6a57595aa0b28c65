package com.dranonor.radioloco;

/**
 * Mensajes salientes
 */

public enum MI {

	/**
	 * Each comando is an outgoing frame template. Uppercase words such as TRAMAGPS, IDSERVICIO,
	 * CEDULA and IMEI name the fields of the frame. Templates are not unique: CANCELAR_TURNO and
	 * DESENTURNADO_USUARIO both use {PINC|TRAMAGPS}, and CANCELA_SERVICIO and ACK both use
	 * {PINS-ACK}. LOCATION_CHANGED and CRONOMETRO_STOP are empty, so the constant, not the text,
	 * identifies the intent.
	 */
	REINICIO("{PINR|9999|IMEI|TRAMAGPS}", false),
	/**
	 * REINICIO ó QRT POR REINICIO Patron: REINICIO={PINR|9999|IMEI|TRAMAGPS}
	 * QRT_POR_REINICIO={PINR|9876|TRAMAGPS}
	 */

	SOLICITA_ENTURNADO("{PINe|TRAMAGPS}", true),
	/** Patron para solicitar enturnado {PINe|TRAMAGPS} */

	CANCELAR_TURNO("{PINC|TRAMAGPS}", false),
	/** Patron para cancelar el turno {PINC|TRAMAGPS} */

	DESENTURNADO_TIEMPO_SENAL("{PINZ|TRAMAGPS}", false),
	/** Patron para cancelar el turno por señal {PINZ|TRAMAGPS} */

	DESENTURNADO_USUARIO("{PINC|TRAMAGPS}", false),
	/** Patron para cancelar el turno por usuario {PINC|TRAMAGPS} */

	REPORTA_UBICACION("{PINU|TRAMAGPS}", false),
	/**
	 * Patron para reportar mi ubicacion (en movimiento o quieto, Cambio x
	 * distancia) {PINU|TRAMAGPS}
	 */

	REPORTA_PANICO("{PINP|TRAMAGPS}", false),
	/** Patron para reportar mi ubicacion {PINP|TRAMAGPS} */

	FINALIZA_PANICO("{PINF|TRAMAGPS}", false),
	/** Patron para finalizar Panico {PINF|TRAMAGPS} */

	ACEPTAR_SERVICIO("{PINS|IDSERVICIO|TRAMAGPS}", false),
	/**
	 * Patron para aceptar un servicio {PINS|IDSERVICIO|TRAMAGPS}
	 */

	DEVOLVER_SERVICIO("{PIND|IDSERVICIO|TRAMAGPS}", false),
	/** Patron para DEVOLVER un servicio {PIND|IDSERVICIO|TRAMAGPS} */

	DEVOLVER_SERVICIO_LEJANO("{PINI|IDSERVICIO|TRAMAGPS}", false),
	/**
	 * Patron para DEVOLVER un servicio lejano
	 * {PINI|IDSERVICIO|TRAMAGPS}
	 */

	QUIERO_IR("{PINK|IDSERVICIO|TRAMAGPS}", false),
	/** Patron para Respuesta para irse del servicio. */

	QRT_POR_NO_VISUALIZAR("{PINQ|IDSERVICIO|TRAMAGPS}", false),
	/**
	 * Patron para Respuesta QRT x no visualizar en el mapa del servidor
	 * {PINQ|IDSERVICIO|TRAMAGPS}
	 */

	QRT_POR_TIEMPO("{PINM|IDSERVICIO|TRAMAGPS}", false),
	/** Patron para Respuesta QRT x tiempo {PINM|IDSERVICIO|TRAMAGPS} */

	MOVIL_AL_FRENTE("{PING|IDSERVICIO|TRAMAGPS}", false),
	/**
	 * Patron para Respuesta MOVIL_AL_FRENTE {PING|IDSERVICIO|TRAMAGPS}
	 */

	HR_VERDADERO("{PINH|IDSERVICIO|1|TRAMAGPS}", false),
	/**
	 * Patron para comunicar SI A LA HR que lleguen {PINH|IDSERVICIO|1|TRAMAGPS}
	 */

	HR_FALSO("{PINH|IDSERVICIO|2|TRAMAGPS}", false),
	/** Patron para comunicar NO A LA HR {PINH|IDSERVICIO|2|TRAMAGPS} */

	PREGUNTA_ESTADO("{PINO|TRAMAGPS}", false),
	/** Patron para preguntar el estado del vehiculo {PINO|TRAMAGPS} */

	MENSAJE_PIN_TO_PIN("{PINT|DESTINOMENSAJE}", false),
	/**
	 * Patron para mensajes entre dispositivos {PINT|DESTINOMENSAJE}} A un Movil
	 */

	MENSAJE_PIN_TO_CENTRAL("{PINT|000000MENSAJE}", false),
	/**
	 * Patron para mensajes entre dispositivos {PINT|OOOOOOMENSAJE}} A la central
	 */

	QRT_POR_REINICIO("{PINR|9876|TRAMAGPS}", false),
	/**
	 * REINICIO ó QRT POR REINICIO Patron: REINICIO={PINR|9999|IMEI|TRAMAGPS}
	 * QRT_POR_REINICIO={PINR|9876|TRAMAGPS}
	 */

	CANCELA_SERVICIO("{PINS-ACK}", false),
	/** Patron para cancelar aceptacion de servicio {PINS-ACK} */

	LOGIN("{PINLOGIN}", false),
	/** Patron para crear la conexion en el servidor {PINLOGIN} */

	ACK("{PINS-ACK}", false),
	/** Patron para aceptacion de servicio {PINS-ACK} */

	NACK("{PINN-ACK}", false),
	/** Patron para no aceptacion de servicio {PINN-ACK} */

	LOCATION_CHANGED("", false),
	/** Ubicacion Cambio */

	ENVIAR_CEDULA("{PINa|CEDULA|IMEI|TRAMAGPS}", false),
	/** Patron para enviar cedula {PINa|CEDULA|IMEI|TRAMAGPS} */

	LLAMADA("{PINi|IDSERVICIO|DESLLAMADA|TRAMAGPS}", false),
	/**
	 * Patron para ENVIAR el deslizamiento a llamada
	 * {PINi|IDSERVICIO|DESLLAMADA|TRAMAGPS}
	 */

	KEEP_ALIVE("{PINf|TRAMAGPS}", false),
	/** Patron cambio distancia x {PINf|TRAMAGPS} */

	RTAESTADOMODOTRABAJO("{PINh|TRAMAGPS}", false),
	/** Patron RTA estado modo trabajo */

	LOGOUT("{PINk|CEDULA|TRAMAGPS}", false),
	/** Patron para enviar Logout desconexion del Servidor */

	FINALIZA_SERVICIO("{PINj|IDSERVICIO|CEDULA|TOTALCARRERA|TRAMAGPS}", false),
	/** Patron para finalizar el servicio */

	LISTAR_CAJEROS("{PINm|CIUDAD|TRAMAGPS}", false),
	/** Patron para modipay solicitar lista de cajeros */

	CANCELAR_SERVICIO("{PINc|IDSERVICIO|TRAMAGPS}", false),
	/** Patron para canncelar servicio */

	DOC_VENCIDOS("{PINT|000000VENCIMIENTOS}", false),
	/** Patron para Consultar Documentos Vencidos */

	NUM_TELEFONO("{PINT|000000ACTTEL}", false),
	/** Patron para Actualizar numero telefonico del conductor */

	CRONOMETRO_STOP("", false);
	// Patron para detener el cronometro

	private final String comando;
	/**
	 * Only SOLICITA_ENTURNADO sets this to true; every other constant passes false.
	 */
	private final boolean requiereTramaValida;

	/**
	 * Both fields are final, so each constant's template and flag are fixed once the enum loads.
	 */
	MI(String c, boolean v) {
		comando = c;
		requiereTramaValida = v;
	}

	/**
	 * Returns the template as declared. It is empty for LOCATION_CHANGED and CRONOMETRO_STOP, so
	 * callers cannot assume there is a frame to send.
	 */
	public String comando() {
		return comando;
	}

	public boolean requiereTramaValida() {
		return requiereTramaValida;
	}

}
