/*
 * Declares an empty class with no fields or methods.
 */
package com.dranonor.radioloco.activities.sucursales;

public class ATaximePanama 
{

}
