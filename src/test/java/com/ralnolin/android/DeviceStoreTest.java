/*
 * Checks ShopcarDAO's SQLite cart and search-history tables, and JsonParseUtil's order and freight
 * JSON, directly and without any screen. row builds a ShopCarProduct with a fixed price, attribute
 * and picture for a given shop, list id, quantity and user. The cart test adds rows for two users
 * and shows that adding the same product again merges quantities, that updates and deletes touch
 * only the given rows, and that reads are per user.
 */
package com.ralnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.ralnolin.android.DAO.ShopcarDAO;
import com.ralnolin.android.entities.ShopCarProduct;
import com.ralnolin.android.utils.JsonParseUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The device store (cart and search history), the order and freight JSON. */
@RunWith(AppTestRunner.class)
public class DeviceStoreTest {

	private static ShopCarProduct row(String shop, String listId, String num, String user) {
		ShopCarProduct p = new ShopCarProduct();
		p.setfMemId(shop);
		p.setfShopName("店" + shop);
		p.setListId(listId);
		p.setId("0");
		p.setValue("红色");
		p.setNum(num);
		p.setPrice("9.5");
		p.setUrl("pics/p1.png");
		p.setfName("商品" + listId);
		p.setUserId(user);
		return p;
	}

	@Test
	public void cartRowsMergeUpdateReadPerUserAndDelete() {
		ShopcarDAO dao = new ShopcarDAO(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = dao.getDbHelper().getWritableDatabase();
		ShopCarProduct a = row("7", "100", "2", "1");
		dao.addproduct(a, db);
		dao.addshop(a, db);
		// Adding the same shop and list id again for user 1 merges into the existing row, so Num
		// becomes 2 + 3 = 5 rather than a second row appearing.
		dao.addproduct(row("7", "100", "3", "1"), db);
		dao.addshop(a, db);
		dao.addproduct(row("8", "200", "1", "2"), db);
		dao.addshop(row("8", "200", "1", "2"), db);

		// getAllPro groups one user's rows by shop id, so user 2's shop 8 is not among them.
		Map<String, List<ShopCarProduct>> mine = dao.getAllPro("1", db);
		assertEquals(1, mine.size());
		assertEquals(1, mine.get("7").size());
		assertEquals("5", mine.get("7").get(0).getNum());

		ShopCarProduct edited = mine.get("7").get(0);
		edited.setNum("4");
		dao.updateList(Arrays.asList(edited), db);
		assertEquals("4", dao.getAllPro("1", db).get("7").get(0).getNum());

		// Product rows and shop rows are deleted separately; afterwards only user 2's cart is
		// left.
		dao.deleteproductList(Arrays.asList(edited), db);
		dao.deleteshopList(Arrays.asList(edited), db);
		assertTrue(dao.getAllPro("1", db).isEmpty());
		assertEquals(1, dao.getAllPro("2", db).size());
	}

	@Test
	public void searchHistoryAddedOnceListedAndCleared() {
		ShopcarDAO dao = new ShopcarDAO(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = dao.getDbHelper().getWritableDatabase();
		dao.addSearch("奶粉", db);
		// A repeated keyword is stored once, and the list keeps the order of first insertion.
		dao.addSearch("奶粉", db);
		dao.addSearch("面膜", db);
		assertEquals(Arrays.asList("奶粉", "面膜"), dao.getAllSearch(db));
		dao.deleteAllSearch(db);
		assertTrue(dao.getAllSearch(db).isEmpty());
	}

	@Test
	public void orderAndFreightJsonFromTaggedRows() throws Exception {
		View v = new View(RuntimeEnvironment.getApplication());
		ShopCarProduct p = row("7", "100", "2", "1");
		p.setId("31");
		// JsonParseUtil reads each product from its view's tag, so a bare view carrying the tag is
		// enough.
		v.setTag(p);
		JSONObject order = new JSONObject(JsonParseUtil.getJsonStr(Arrays.asList(v)));
		JSONObject item = order.getJSONArray("OrderItems").getJSONObject(0);
		assertEquals("100", item.getString("ListId"));
		assertEquals("2", item.getString("Num"));
		assertEquals("31", item.getString("AttributeId"));
		assertEquals("红色", item.getString("AttributeStr"));

		JSONObject freight = new JSONObject(JsonParseUtil.getFreightJsonStr(Arrays.asList(v)));
		JSONObject f = freight.getJSONArray("OrderItemsList").getJSONObject(0);
		assertEquals("31", f.getString("Aid"));
		assertEquals("2", f.getString("Num"));
		// The freight item has exactly three keys, of which Aid and Num are checked above.
		assertEquals(3, f.length());
	}
}
