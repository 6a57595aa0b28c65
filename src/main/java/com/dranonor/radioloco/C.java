package com.dranonor.radioloco;

/**
 * Integer codes only mean something within one message group. The same numbers 1 to 5 recur across
 * groups, so read a code together with the handler that receives it.
 */
public interface C {

	/**
	 * String keys that name components and message channels. They are compared as text, so
	 * renaming one changes the key.
	 */
	public static final String EXTERNO = "EXTERNO";
	public static final String INTERNO = "INTERNO";
	public static final String DIRSERVI = "DIRSERVI";
	public static final String SERVI = "SERVI";
	public static final String COM = "COM";
	public static final String COMCOMERCIAL = "COMCOMERCIAL";
	public static final String TTS = "TTS";

	public static final String TAX = "TAX";
	public static final String CONTROLLER = "CONTROLLER";
	public static final String LOC = "LOC";
	public static final String MOSSER = "MOSSER";
	public static final String TIM = "TIM";
	public static final String MENU = "MENU";
	public static final String ALERTSERVICE = "ALERTSERVICE";

	/**
	 * Keys that tell the external handler apart from the internal one.
	 */
	public static final String EXTERNAL_HANDLER = "EXTERNAL_HANDLER";
	public static final String INTERNAL_HANDLER = "INTERNAL_HANDLER";

	static final int CREAR_SERVICIO = 4;

	static final int LLAMADA = 3;

	static final int CRONOMETRO = 3;

	static final int DATOSSERVI = 1;
	static final int TIEMPO_SERVICIO = 5;

	// Mensajes para el controlador

	static final int CLOSE_ACTIVITY = 2;
	static final int CLOSE_DIALOG = 3;
	static final int CAMBIA_COLOR = 1;

	// mensajes de FlyBitch

	static final int SEND = 1;

	// MENSAJES DEL FLYBITCH PARA MOSTRAR DIALOGOS
	public static final int RECEIVE_SERVICE = 1;
	public static final int CLOSE_ACTIVITYSERVICES = 2;
	public static final int CLOSE_PROCESSDIALOG = 3;

	// Mensaje para alerts
	public static final int CLOSE_ACTIVITY_ALERT = 2;
	public static final int CLOSE_PROCESSDIALOG_ALERT = 3;

	// Cerrar Dialog

	static final int FINISH_DIALOGENTURNA = 6;

	static final int NOTIFICAR_MENSAJEUSUARIOMENU = 2;

	// nuevo servicio
	public static final int NEW_SERVICE = 1;
	public static final int SERVICIOS = 1;
	public static final int SENAL = 4;

	// comandos para los elementos de un context menu
	static final int CONTINUAR = 2;

	static final int SERVICANCEL = 2;

	// TTS - puedo hablar
	public static final int SAY = 1;

	// mensajes para el cambio de unidad
	public static final int CAMBIO_DE_UNIDAD = 1;

	// converse

	static final int ENVIA = 1;

	// edition services
	static final int MODIPAY_SALDO = 4;
	static final int MODIPAY_TRANSFER = 5;
	// mensajes de CONNECTION-CONTROLLER
	static final int CAMBIA_X_DISTANCIA = 3;
	/**
	 * DISCONECT and RECONNECT share values with other codes, e.g. 3 is also CAMBIA_X_DISTANCIA and
	 * CRONOMETRO.
	 */
	static final int DISCONECT = 2;
	static final int RECONNECT = 3;

	// mensajes para modipay
	static final int RTA_VALE = 5;
	static final int RTA_MODIPAY = 8;
	// respuesta documentos
	static final int RTA_DOCUMENTOS = 9;
	static final int LIST_CAJEROS = 7;
}
