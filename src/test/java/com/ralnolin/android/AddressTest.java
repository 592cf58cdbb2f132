/*
 * Drives the address screens under Robolectric and checks both what the list shows and what the
 * server stores. Each test logs a user in and often seeds an address straight through
 * NetworkService with add, so it knows the id before any screen loads. It then starts
 * AddressManagerActivityForUser or the picker and finds rows by receiver name with rowShown, which
 * forces a layout so the ListView builds its children. Stored rows are read back with Ui.stored,
 * so assertions cover the screen and the shared store together.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.intent;
import static com.ralnolin.android.Ui.start;
import static com.ralnolin.android.Ui.stored;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.type;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.OrderTest.login;
import static com.ralnolin.android.OrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The address book, setting the default, deleting, adding, picking the order's address. */
@RunWith(AppTestRunner.class)
public class AddressTest {

	/**
	 * User ids passed to login and add; AMY is the user addressBook expects to have no addresses
	 * at all, so deleteAddress can rely on its seeded address being the only one.
	 */
	private static final int LILY = 2, TOM = 3, AMY = 4;

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview1);
	}

	/** The row view showing the address whose receiver is {@code name}, or null. */
	private static View row(Activity a, String name) {
		// Only the children the ListView has already created are searched, so a row not yet laid
		// out or outside the laid-out area is missed and null comes back.
		ListView l = list(a);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (text(l.getChildAt(i), R.id.user_name_textview).equals(name)) {
				return l.getChildAt(i);
			}
		}
		return null;
	}

	private static View rowShown(Activity a, String name) throws InterruptedException {
		waitFor(() -> {
			// A ListView creates child views only during layout, so each poll lays it out 2000
			// pixels tall; once the adapter's data has arrived, the rows exist and row can find
			// them.
			list(a).layout(0, 0, 480, 2000);
			return row(a, name) != null;
		});
		// Looked up again after the wait, because the condition lambda only reports a boolean.
		return row(a, name);
	}

	private static int add(int uid, String name) throws Exception {
		// The AddressId is read from the response's ResponseData object; a response without those
		// keys throws JSONException and fails the test.
		return new JSONObject(NetworkService.getInstance().AddAddress(uid, name, "13700000000", "杭州市西湖区1号"))
				.getJSONObject("ResponseData").getInt("AddressId");
	}

	/** The buyer's addresses with the default first; a user without any sees the empty picture. */
	@Test
	public void addressBook() throws Exception {
		login(OrderTest.BUYER);
		AddressManagerActivityForUser a = start(AddressManagerActivityForUser.class, intent(AddressManagerActivityForUser.class));
		// The known receiver's row must carry the default label, and a count of at least two shows
		// the other addresses are listed as well.
		View first = rowShown(a, "张三");
		assertEquals("默认地址", text(first, R.id.is_default_textview));
		assertTrue(list(a).getCount() >= 2);
		assertEquals(View.GONE, a.findViewById(R.id.address_img_no).getVisibility());

		// A second login in the same test: the new screen loads for a user without addresses, so
		// the empty image turns visible and the list is hidden.
		login(AMY);
		AddressManagerActivityForUser none = start(AddressManagerActivityForUser.class, intent(AddressManagerActivityForUser.class));
		waitFor(() -> none.findViewById(R.id.address_img_no).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(none).getVisibility());
	}

	/** Another address becomes the default, on screen at once and then on the server. */
	@Test
	public void setDefault() throws Exception {
		login(LILY);
		int id = add(LILY, "王五");
		AddressManagerActivityForUser a = start(AddressManagerActivityForUser.class, intent(AddressManagerActivityForUser.class));
		// Clicking the default label on a non-default row asks for it to become the default; the
		// wait then polls the store until that address's UserDefault is 1.
		rowShown(a, "王五").findViewById(R.id.is_default_textview).performClick();
		waitFor(() -> {
			try {
				return stored("addresses", "AddressId", id).get(0).getInt("UserDefault") == 1;
			} catch (Exception e) {
				// Checked exceptions from the lookup are wrapped so the condition lambda compiles,
				// and any failure ends the test.
				throw new IllegalStateException(e);
			}
		});
		// Only one address stays default, so the address with id 803 must have dropped to 0 once
		// the new one was set.
		assertEquals(0, stored("addresses", "AddressId", 803).get(0).getInt("UserDefault"));
		assertEquals("默认地址", text(rowShown(a, "王五"), R.id.is_default_textview));
		// The previous default row now offers the set-as-default label instead.
		assertEquals("设为默认", text(rowShown(a, "李丽"), R.id.is_default_textview));
	}

	/** Deleting the only address empties the list; the same delete on a stale page gets the server's refusal. */
	@Test
	public void deleteAddress() throws Exception {
		login(AMY);
		int id = add(AMY, "赵六");
		Intent intent = intent(AddressManagerActivityForUser.class);
		// Both screens come from the same intent and load the single address; stale keeps showing
		// its row after a has deleted it.
		AddressManagerActivityForUser a = start(AddressManagerActivityForUser.class, intent), stale = start(AddressManagerActivityForUser.class, intent);
		// stale's row must be on screen before the delete, otherwise stale would load an already
		// empty list.
		rowShown(stale, "赵六");
		rowShown(a, "赵六").findViewById(R.id.del_tv).performClick();
		waitFor(() -> a.findViewById(R.id.address_img_no).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(a).getVisibility());
		// The delete reached the server: no stored row has this id any more.
		assertTrue(stored("addresses", "AddressId", id).isEmpty());
		// stale still shows the deleted address, so its delete asks the server to remove something
		// that is gone, and the refusal toast must follow.
		row(stale, "赵六").findViewById(R.id.del_tv).performClick();
		toast("删除失败");
	}

	/** A reload while a delete is pending empties the rows at once; the late delete then takes its own address, not the click-time index. */
	@Test
	public void reloadWhileDeleting() throws Exception {
		login(TOM);
		int kept = add(TOM, "孙七"), gone = add(TOM, "周八");
		ActivityController<AddressManagerActivityForUser> c = Robolectric.buildActivity(AddressManagerActivityForUser.class,
				intent(AddressManagerActivityForUser.class)).setup();
		AddressManagerActivityForUser a = c.get();
		View row = rowShown(a, "周八");
		// the screen's requests wait here and are answered below, in the order they were made
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on every AsyncTask the screen starts is only queued in held, so nothing runs
		// until the loop below.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The delete request is queued, not sent, so the row is still there when the reload
		// starts.
		row.findViewById(R.id.del_tv).performClick();
		// Pausing and resuming reloads the list; the rows must be cleared at once, before the
		// reload's answer arrives.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(a).getChildCount());
		// Called again, as before each test, so work started from here on goes through the
		// counting executor that waitFor waits for, not into held.
		Ui.countTasks();
		// Held tasks run in the order they were made, the delete before the reload, and each is
		// waited for so its result reaches the screen before the next starts.
		for (Runnable task : held) {
			task.run();
			waitFor(() -> true);
		}
		// The late delete removed the address it was clicked for, checked by id in the store, even
		// though its row had already been cleared from the list.
		assertTrue(stored("addresses", "AddressId", gone).isEmpty());
		rowShown(a, "孙七");
		assertNull(row(a, "周八"));
		// The kept address is removed so it does not stay in the store, which AppTestRunner shares
		// across all tests.
		NetworkService.getInstance().DelAddress(kept, TOM);
	}

	/** 新增 opens the form; a blank field is asked for; the saved address is on the server and in the list on return. */
	@Test
	public void addAddress() throws Exception {
		login(TOM);
		ActivityController<AddressManagerActivityForUser> list = Robolectric.buildActivity(AddressManagerActivityForUser.class,
				intent(AddressManagerActivityForUser.class)).setup();
		list.get().findViewById(R.id.addaddress1).performClick();
		Intent form = shadowOf(list.get()).getNextStartedActivity();
		// The add button starts the form with the user extra set to true; the form is then started
		// by hand from that recorded intent.
		assertTrue(form.getBooleanExtra("user", false));
		AddAddressActivity a = start(AddAddressActivity.class, form);
		// An empty form must be refused with the name prompt before anything is sent.
		a.findViewById(R.id.save).performClick();
		toast("请输入收货人姓名");
		type(a, R.id.name, "汤姆");
		type(a, R.id.mobile, "13600000003");
		// A single space counts as a blank address, so the address prompt appears, the form stays
		// open and nothing is stored.
		type(a, R.id.address, " ");
		a.findViewById(R.id.save).performClick();
		toast("请输入详细地址");
		assertTrue(!a.isFinishing() && stored("addresses", "Name", "汤姆").isEmpty());
		type(a, R.id.address, "东京都港区1-1");
		// The list is paused while the form saves, so resuming it afterwards is what makes it load
		// again and show the new address.
		list.pause();
		a.findViewById(R.id.save).performClick();
		// The form finishes only after the save succeeds, so this waits for the server's answer.
		waitFor(a::isFinishing);
		assertEquals("添加成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		JSONObject saved = stored("addresses", "Name", "汤姆").get(0);
		assertEquals(TOM, saved.getInt("UId"));
		assertEquals("13600000003", saved.getString("Telephone"));
		list.resume();
		assertEquals("东京都港区1-1", text(rowShown(list.get(), "汤姆"), R.id.user_address_textview));
	}

	/** The order page's receiver link opens the picker; the picked address comes back and is shown. */
	@Test
	public void pickAddress() throws Exception {
		login(OrderTest.BUYER);
		ShopOrderView order = start(ShopOrderView.class, OrderTest.checkout());
		waitFor(() -> text(order, R.id.name_shoporder).equals("收货人：张三"));
		order.findViewById(R.id.contract_manager_shoporder).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(order).getNextStartedActivityForResult();
		// The order page opens the picker for a result with request code 1.
		assertEquals(1, sent.requestCode);
		AddressManagerActivity picker = start(AddressManagerActivity.class, sent.intent);
		View row = rowShown(picker, "张三");
		int position = -1;
		for (int i = 0; i < list(picker).getCount(); i++) {
			// The adapter position of address 802 is looked up rather than assumed, since the list
			// order is whatever the server returns.
			if (((Address) list(picker).getItemAtPosition(i)).AddressId == 802) {
				position = i;
			}
		}
		// A click on that position must finish the picker at once, with RESULT_OK and the chosen
		// Address as a Serializable under ADDRESS.
		list(picker).performItemClick(row, position, position);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(802, ((Address) result.getSerializableExtra("ADDRESS")).AddressId);
		// Robolectric does not route results between these separately started activities, so the
		// result is delivered by hand; the order page then shows that address's street and phone.
		shadowOf(order).receiveResult(sent.intent, Activity.RESULT_OK, result);
		assertEquals("收货地址：北京市朝阳区建国路88号", text(order, R.id.address_shoporder));
		assertEquals("联系电话：13900000002", text(order, R.id.phone_shoporder));
	}
}
