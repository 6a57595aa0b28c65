package com.dranonor.radioloco;

/**
 * Mensajes entrantes
 */

public enum ME {

	CONFIRMACION("\\{RW\\|"),
	/** Patron de confirmacion de envio */

	ACEPTACION_SERVICIO("\\{RZ\\|"),
	/** Patron aceptacion de servicio */

	SEND_HR("\\{RX\\|"),
	/** Patron para horas */

	KEEP_ALIVE("\\{RY\\|"),
	/** Patron para KeepAlive */

	KEEP_ALIVE2("\\{RY\\|(.*)\\|(.*)\\|(.*)"),
	/**
	 * Patron para KeepAlive y cambio de distancia x
	 * :{RY|IDUNIDAD|DISTANCIAX|ID1SERVICIO}
	 */

	RESPUESTA_ENTURNADO("\\{RE\\|(.*)"),
	/**
	 * patron para respuesta a la solicitud de enturnado {RE|COD_RTA}
	 * COD_RTA==1 si es exitoso COD_RTA==-2 si ya esta enturnado COD_RTA==-1 si
	 * ya esta ocupado
	 */

	SERVICIO_ASIGNADO_NORMAL("\\{R(S)\\|(.*)\\|([0-9]{4})\\|(.*)\\|(.*)\\|([0-9]{2})\\|(.*)\\|(.*)"),
	/**
	 * Patron para asignacion de un servicio {RS|CEDULA|TELEFONO|DIRECCION || ||
	 * ID_REC}
	 */

	SERVICIO_ASIGNADO_SIN_TURNO("\\{R(G)\\|(.*)\\|([0-9]{4})\\|(.*)\\|(.*)\\|([0-9]{2})\\|(.*)\\|(.*)"),
	/**
	 * Patron para asignacion de un servicio ONLINE-SIN TURNO
	 * {RG|CEDULA|TELEFONO|DIRECCION || ||/||CLASE_DE_UNIDAD||ID_REC}
	 */

	SERVICIOS_ESCUCHADOS("\\{R(H)\\|(.*)\\|(.*)\\|(.*)\\|(.*)"),
	/**
	 * CentralComercial RH|NUMEROSER|LATITUD|LONGITUD|FUENTE Servidor Tip
	 * RH|NUMEROSER|LATITUD|LONGITUD|FUENTE
	 */

	MENSAJE_RECIBIDO("\\{RT\\|(.*)"),
	/** Patron para recibir mensaje a pin a pin {RT|MENSAJE} */

	SERVICIO_CANCELADO("\\{RC\\|(.*)"),
	/** Patron para servicio cancelado {RC|IDSERVICIO} */

	PETICION_UBICACION("\\{RU\\|"),
	/** Patron para ubicarme */

	LIMITE_ZONA("\\{RD\\|(.*)"),
	/** Patron para limite de zona {RD|ZONA} */

	SANCIONADO("\\{RQ\\|"),
	/** Patron para sancionado */

	TODO_BIEN("\\{RO\\|"),
	/**
	 * Patron para todo bien en el estado diferenciando entre desentur y envio de
	 * distancia
	 */

	TODO_BIEN_AUTO("\\{RO\\|(.*)"),
	/** Patron para todo bien en el estado del auto reporte de ubicacion */

	MENSAJE_USUARIO("\\{RM\\|(.*)"),
	/** Patron para recibir mensaje a usuario {RM|MENSAJE} */

	NEWACTUALIZACION("\\{RM\\|A([0-9]{4,5})"),
	/** Patron para recibir mensaje a usuario si debe actualizar la APK */

	MENSAJE_RECIBIDO_EN_SERVICIO("\\{RM\\|(.*)"),
	/** Patron para recibir mensaje en servicio {RM|MENSAJE} */

	CONFIGURAR("\\{RK\\|B\\|([0-9]{6})"),
	/**
	 * Patron para configurar tiempo de reporte RK {RK|B|TIEMPO||F|CP}
	 * ,F=frecuencia para aviso en sancion, CP=cod para abrir o cerrar paleta
	 */

	ESTADO("\\{RA\\|([0-9]{4,5})\\|([0-9]{4,5})"),
	/**
	 * Patron para Reconocer un estado {RA(/ORC)|Distancia de Corte |Estado
	 * Actualizado}
	 */

	RESPUESTA_LLAMADA("\\{RF\\|(.*)\\|(.*)"),
	/** Patron para Reconocer Respuesta a LLamada {RF|CEDULA|TELEFONO} */

	RESPUESTA_CEDULA("\\{R0\\|([0-9]{1})\\|(.*)"),
	/** Patron para Respuesta Verificacion de Cedula {R0|[1-0]|DATOSCONDUCTOR} */

	RESPUESTA_LTCAJEROS("\\{R2\\|(.*)\\|(.*)"),
	/** Patron para Respuesta del servidor Modipay */

	RESPUESTA_OTP("\\{R2\\|(.*)\\|(.*)"),
	/** Patron para Respuesta del servidor Modipay */

	RESPUESTA_CREAR_SERVICIO("\\{R3\\|(.*)\\|(.*)"),
	/** Patron para Respuesta del servidor Modipay al crear Servicio */

	RESPUESTA_CONFIR_VALE("\\{R4\\|(.*)\\|(.*)"),
	/** Patron para Respuesta del servidor Modipay al confirmar un pago */

	RESPUESTA_DOCUMENTOS("\\{R5\\|(.*)"), ;

	// Respuesta del servidor Vehículos vencidos

	private final String patron;

	ME(String p) {
		patron = p;
	}

	/**
	 * Returns the regex source, not a compiled Pattern. It must go through Pattern.compile or
	 * String.matches before use.
	 */
	public String patron() {
		return patron;
	}

}
