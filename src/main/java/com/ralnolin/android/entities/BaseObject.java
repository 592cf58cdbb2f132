/*
 * Common parent that makes subclasses Serializable without each of them declaring the interface.
 */
package com.ralnolin.android.entities;

import java.io.Serializable;

public class BaseObject implements Serializable {
	
	private static final long serialVersionUID = 1L;

}
