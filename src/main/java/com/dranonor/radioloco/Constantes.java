/*
 * Holds six public static strings, three per group, each set to the same literal; they are not
 * final, so any code can reassign them while running.
 */
package com.dranonor.radioloco;

public class Constantes {

	/**
	 * Email de Conductores
	 */
	public static String EmailConductor1 = "EmailConductor";
	public static String EmailConductor2 = "EmailConductor";
	public static String EmailConductor3 = "EmailConductor";

	/**
	 * cedulas Conductores
	 */
	public static String CedulaConductor1 = "CedulaConductor";
	public static String CedulaConductor2 = "CedulaConductor";
	public static String CedulaConductor3 = "CedulaConductor";

}
