/*
 * Creates and versions the local shopcar.db database holding the cart product table, the cart shop
 * table and the search history table. Every column but _id is text, so counts and prices are
 * stored as strings that the DAO parses.
 */
package com.ralnolin.android.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *购物车 数据库接口
 * */

public class ShopCarDB extends SQLiteOpenHelper{

	public ShopCarDB(Context context){
		// Version 2: raising this number makes Android call onUpgrade on devices that already hold
		// an older file.
		super(context, "shopcar.db", null, 2);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shopcarproduct (_id integer primary key autoincrement, listId varchar(90)," +
				"id varchar(90)," +
				"fMemId varchar(90)," +
				"value varchar(90)," +
				"num varchar(90),price varchar(90),url varchar(90),fName varchar(90),fShopName varchar(90),userId varchar(90),addressId varchar(90))");
		db.execSQL("CREATE TABLE shopcarshop (_id integer primary key autoincrement, fMemId varchar(90), fShopName varchar(90),listId varchar(90),userId varchar(90),id varchar(90))");
		db.execSQL("CREATE TABLE searchlist (_id integer primary key autoincrement, fText varchar(90))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int curVersion) {
		// The upgrade only adds searchlist when it is absent; the cart tables and their rows are
		// kept as they are.
		db.execSQL("CREATE TABLE if not exists searchlist (_id integer primary key autoincrement, fText varchar(90))");
	}

}
