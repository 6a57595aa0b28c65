/*
 * Seven fieldless constants; declaration order fixes each one's ordinal.
 */
package com.dranonor.radioloco;

public enum EstadosUnidad {
	OCUPADO, LIBRE, SERVICIO_ASIGNADO, SERVICIO_ACEPTADO, SANCIONADO, SERVICIO_SIN_TURNO, FIN_SERVICIO
}
