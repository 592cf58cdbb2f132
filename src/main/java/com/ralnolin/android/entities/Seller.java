/*
 * Serializable entity with no fields of its own, so only its type distinguishes it.
 */
package com.ralnolin.android.entities;

public class Seller extends BaseObject{
	
	private static final long serialVersionUID = 1L;

}
