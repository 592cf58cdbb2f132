/*
 * Adds no fields or methods beyond its serialVersionUID.
 */
package com.ralnolin.android.entities;

/**
 * 团购商品
 */
public class RalnolinProduct extends BaseObject {

	private static final long serialVersionUID = 1L;

}
