/*
 * Two-method callback for changing a product quantity: add and modif.
 */
package com.ralnolin.android.interface1;

/**
 * 商品数量加减
 */
public interface ShopProductNum {

	void add();

	void modif();
}
