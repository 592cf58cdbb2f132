/*
 * Stores a per-user shopping cart and a search history in the local SQLite database built by
 * ShopCarDB. Cart data lives in two tables. shopcarproduct holds one row per product line with its
 * quantity, and shopcarshop holds shop rows. Both are matched on fMemId, listId, id and userId
 * together. Every method takes an already opened SQLiteDatabase from the caller and neither opens
 * nor closes it; getDbHelper exposes the helper the caller can open it from. getAllPro reads both
 * tables back, grouping product rows under each shop fMemId.
 */
package com.ralnolin.android.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnolin.android.DB.ShopCarDB;
import com.ralnolin.android.entities.ShopCarProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车和搜索数据接口
 * */
public class ShopcarDAO {
	/**
	 * Created in the constructor and never replaced, so each DAO instance has its own helper.
	 */
	private ShopCarDB dbHelper;
	private Context context;
	public ShopcarDAO(Context context){
		this.context =context;
		dbHelper = new ShopCarDB(context);
	}

	public ShopCarDB getDbHelper() {
		return dbHelper;
	}
	
	/**
	 * 查询商品是否存在
	 * */
	public String findproduct(String fmemid,String listid,String id,String userid,SQLiteDatabase db){
		// -1 is the not-found sentinel that addproduct compares against; a match returns the
		// stored num text instead.
		String num="-1";
		// All four keys must match; if several rows match, only the first one read is used.
		Cursor cursor = db.rawQuery("select num from shopcarproduct where fMemId = ? and listId = ? and id = ? and userId = ? ", new String[]{fmemid,listid,id,userid});
		if(cursor.moveToNext()){
			num = cursor.getString(0);
		}
		cursor.close();
		return num ;
	}
	/**
	 * 查询店铺是否存在
	 * */
	public String findshop(String fmemid,String listid,String id,String userid,SQLiteDatabase db){
		// Same sentinel scheme as findproduct, but the found value is the shop name, and addshop
		// only checks it against -1.
		String fshopname="-1";
		Cursor cursor = db.rawQuery("select fShopName from shopcarshop where fMemId = ? and listId = ? and id = ? and userId = ? ", new String[]{fmemid,listid,id,userid});
		if(cursor.moveToNext()){
			fshopname = cursor.getString(0);
		}
		cursor.close();
		return fshopname ;
	}
	// 添加商品
	public void addproduct(ShopCarProduct bean,SQLiteDatabase db){
		// An existing line wins: its quantity is merged instead of a second row being inserted, so
		// a product keeps one row per key set.
		String num = findproduct(bean.getfMemId(),bean.getListId(),bean.getId(),bean.getUserId(),db);
		if(!num.equals("-1")){
			// 存在，则累加数量
			int addnum =new Integer(bean.getNum());
			// Both counts are text in the table and are parsed here; non-numeric text throws
			// NumberFormatException. Example: stored "3" plus added "2" gives sumnum 5, written
			// back as "5".
			int storednum = new Integer(num) ; 
			int sumnum = addnum+storednum;
			update(bean.getfMemId(),bean.getListId(),bean.getId(),sumnum+"",bean.getUserId(),db);
		}else{
			// 不存在，添加
			db.execSQL("insert into shopcarproduct (listId,id,fMemId,value,num,price,url,fName,fShopName,userId,addressId) values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{bean.getListId(),bean.getId(),bean.getfMemId(),bean.getValue(),bean.getNum(),bean.getPrice(),bean.getUrl(),
					bean.getfName(),bean.getfShopName(),bean.getUserId(),bean.getAddressId()});
		}
		
	}
	
	// 同步购物车到本地
	public void addproductByList(List<ShopCarProduct> beans,SQLiteDatabase db){
		// Unlike addproduct, no lookup is made, so each bean becomes a new row even if a row with
		// the same keys exists; an empty list writes nothing.
		Iterator<ShopCarProduct> it = beans.iterator();
		while(it.hasNext()){
			ShopCarProduct bean = it.next();
			db.execSQL("insert into shopcarproduct (listId,id,fMemId,value,num,price,url,fName,fShopName,userId,addressId) values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{bean.getListId(),bean.getId(),bean.getfMemId(),bean.getValue(),bean.getNum(),bean.getPrice(),bean.getUrl(),
					bean.getfName(),bean.getfShopName(),bean.getUserId(),bean.getAddressId()});
		}
		
	}
	
	// 添加店铺
	public void addshop(ShopCarProduct bean,SQLiteDatabase db){
		// An existing shop row is left unchanged, so its stored name is not refreshed from the
		// bean.
		String fshopname = findshop(bean.getfMemId(),bean.getListId(),bean.getId(),bean.getUserId(),db);
		if(fshopname.equals("-1")){
			// 不存，添加店铺名称
			db.execSQL("insert into shopcarshop (fMemId,fShopName,listId,id,userId) values (?,?,?,?,?)",
					new Object[]{bean.getfMemId(),bean.getfShopName(),bean.getListId(),bean.getId(),bean.getUserId()});
		}
	}
	// 同步购物车到本地
	public void addshopByList(List<ShopCarProduct> beans,SQLiteDatabase db){
		// Inserts every bean as a shop row with no existence check, so several products of one
		// shop give several rows.
		Iterator<ShopCarProduct> it = beans.iterator();
		while(it.hasNext()){
			ShopCarProduct bean = it.next();
			db.execSQL("insert into shopcarshop (fMemId,fShopName,listId,id,userId) values (?,?,?,?,?)",
					new Object[]{bean.getfMemId(),bean.getfShopName(),bean.getListId(),bean.getId(),bean.getUserId()});
		}
		
	}
	
	// 删除商品
	public void deleteproduct(String fmemid,String listid,String id,String userid,SQLiteDatabase db){
		// Removes the product line matching all four keys; no matching row makes this a no-op.
		db.execSQL("delete from shopcarproduct where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{fmemid,listid,id,userid});
	}
	// 删除一批商品
	public void deleteproductList(List<ShopCarProduct> delList,SQLiteDatabase db){
		Iterator<ShopCarProduct> it = delList.iterator();
		while(it.hasNext()){
			ShopCarProduct bean = it.next();
			db.execSQL("delete from shopcarproduct where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{bean.getfMemId(),bean.getListId(),bean.getId(),bean.getUserId()});
		}
	}
	// 删除店铺记录
	public void deleteshop(String fmemid,String listid,String id,String userid,SQLiteDatabase db){
		db.execSQL("delete from shopcarshop where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{fmemid,listid,id,userid});
	}
	
	
	// 删除商品
	public void deleteproduct(String fmemid,String userid,SQLiteDatabase db){
		// This overload matches only shop and user, so it clears every product line of that shop
		// for the user.
		db.execSQL("delete from shopcarproduct where fMemId = ? and userId = ? ", new Object[]{fmemid,userid});
	}
	// 删除某店铺
	public void deleteshop(String fmemid,String userid,SQLiteDatabase db){
		// Clears all shop rows of this fMemId for the user, whatever listId and id they carry.
		db.execSQL("delete from shopcarshop where fMemId = ? and userId = ? ", new Object[]{fmemid,userid});
	}
	
	// 删除一批店铺
	public void deleteshopList(List<ShopCarProduct> delList,SQLiteDatabase db){
		Iterator<ShopCarProduct> it = delList.iterator();
		while(it.hasNext()){
			ShopCarProduct bean = it.next();
			db.execSQL("delete from shopcarshop where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{bean.getfMemId(),bean.getListId(),bean.getId(),bean.getUserId()});
		}
	}
	
	// 修改商品数量
	public void update(String fmemid,String listid,String id,String num,String userid,SQLiteDatabase db){
		// num is written as given, replacing the stored count rather than adding to it; with no
		// matching row nothing changes.
		db.execSQL("update shopcarproduct set num=? where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{num,fmemid,listid,id,userid});
	}
	
	// 修改一批商品数量
	public void updateList(List<ShopCarProduct> editList,SQLiteDatabase db){
		Iterator<ShopCarProduct> it = editList.iterator();
		while(it.hasNext()){
			ShopCarProduct bean = it.next();
			// Each bean supplies its own new count, written over the stored one.
			db.execSQL("update shopcarproduct set num=? where fMemId = ? and listId = ? and id = ? and userId = ? ", new Object[]{bean.getNum(),bean.getfMemId(),bean.getListId(),bean.getId(),bean.getUserId()});
		}
	}
	
	// 获取全部商品 实为一个店铺对应多个商品
	public Map<String,List<ShopCarProduct>> getAllPro(String userid,SQLiteDatabase db){
		// Keyed by shop fMemId; a HashMap gives no fixed order of shops.
		Map<String,List<ShopCarProduct>> map = new HashMap<String,List<ShopCarProduct>>();
		Cursor cursor1 = null;
		String fmemid= null;
		// Shops drive the result: product rows whose fMemId has no shopcarshop row for this user
		// are not returned, and distinct folds duplicate shop rows into one key.
		Cursor cursor = db.rawQuery("select distinct fMemId from shopcarshop where userId = ? ", new String[]{userid});
		while(cursor.moveToNext()){
			fmemid = cursor.getString(0);
			// One query per shop; the inner cursor is closed before the next shop is read.
			cursor1 = db.rawQuery("select * from shopcarproduct where fMemId = ? and userId = ? ", new String[]{fmemid,userid});
			// A shop with no product rows still gets an entry, holding an empty list.
			List<ShopCarProduct> list =  new ArrayList<ShopCarProduct>();
			while(cursor1.moveToNext()){
				
				ShopCarProduct bean = new ShopCarProduct();
				// Columns are looked up by name, so the column order of select * does not matter.
				bean.setfMemId(cursor1.getString(cursor1.getColumnIndex("fMemId")));
				bean.setfName(cursor1.getString(cursor1.getColumnIndex("fName")));
				bean.setfShopName(cursor1.getString(cursor1.getColumnIndex("fShopName")));
				bean.setId(cursor1.getString(cursor1.getColumnIndex("id")));
				bean.setListId(cursor1.getString(cursor1.getColumnIndex("listId")));
				bean.setNum(cursor1.getString(cursor1.getColumnIndex("num")));
				bean.setPrice(cursor1.getString(cursor1.getColumnIndex("price")));
				bean.setUrl(cursor1.getString(cursor1.getColumnIndex("url")));
				bean.setUserId(cursor1.getString(cursor1.getColumnIndex("userId")));
				bean.setValue(cursor1.getString(cursor1.getColumnIndex("value")));
				list.add(bean);
			}
			cursor1.close();
			map.put(fmemid, list);
		}
		cursor.close();
		return map;
	}
	
	// 搜索框记住搜索内容
	public void addSearch(String search,SQLiteDatabase db){
		// Exact text match only, so entries that differ in case or spacing are kept separately; a
		// repeated search adds nothing.
		Cursor cursor = db.rawQuery("select * from searchlist where fText = ? ", new String[]{search});
		if(!cursor.moveToNext()){
			db.execSQL("insert into searchlist (fText) values (?)", new Object[]{search});
		}
		cursor.close();
	}
	
	// 删除全部搜索记录
	public void deleteAllSearch(SQLiteDatabase db){
		// The table has no user column, so this clears history shared by all users.
		db.execSQL("delete from searchlist");
	}
	
	// 获取全部搜索记录
	public List<String> getAllSearch(SQLiteDatabase db){
		List<String> list = new ArrayList<String>();
		// Rows come back in SQLite's default order, with no sort applied.
		Cursor cursor = db.rawQuery("select fText from searchlist",null);
		while(cursor.moveToNext()){
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}
}
