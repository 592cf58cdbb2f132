/*
 * Tests the seller's side of the app: listing management in SaohuoManager, the photo pickers, the
 * publish, create-activity and edit forms, the multipart upload in Client, and the date wheels. A
 * ContentProvider registered as "media" stands in for the device's media store, and picture()
 * writes real PNG files on the device and lists them there, so the pickers, the camera flow and
 * the uploads all read the same files. Server state is read back from StandInServer tables to
 * confirm what a screen saved, and listings a test creates are deleted at its end.
 */
package com.ralnolin.android;

import static com.ralnolin.android.Ui.click;
import static com.ralnolin.android.Ui.intent;
import static com.ralnolin.android.Ui.start;
import static com.ralnolin.android.Ui.text;
import static com.ralnolin.android.Ui.type;
import static com.ralnolin.android.Ui.waitFor;
import static com.ralnolin.android.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.saohuonew.Images;
import com.ralnolin.android.saohuonew.MyCamera;
import com.ralnolin.android.utils.dt.Client;
import com.ralnolin.android.utils.dt.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The seller's listings, photo pickers, publish/edit forms; the multipart upload; the date wheels. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellerTest {

	/**
	 * User ids used both for logging in and as MemId/SellerId on the server.
	 */
	private static final int LILY = 2, AMY = 4;

	/** The device's media store for these tests: rows [path, album], newest last. */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared by every query and by call(), so setUp clears it before each test.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "bucket_display_name" });
			// Rows are returned newest first: with p1 then p2 listed, p2 is row 0 of the cursor
			// and the first picture cell.
			for (int i = rows.size() - 1; i >= 0; i--) {
				// Without selection args every row is returned; with them only the row whose path
				// equals args[0].
				if (args == null || rows.get(i)[0].equals(args[0])) {
					cursor.addRow(rows.get(i));
				}
			}
			return cursor;
		}

		/** "scan_file", which opening the camera with a file Uri calls: the file is registered and gets a content Uri. */
		public Bundle call(String method, String arg, Bundle extras) {
			// The album of a scanned file is its parent directory's name, and the Uri uses the new
			// row count, so the first file scanned in a test gets media/1.
			rows.add(new String[] { arg, new File(arg).getParentFile().getName() });
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + rows.size()));
			return out;
		}

		/**
		 * The provider needs no setup, and writes through insert, update and delete are ignored.
		 */
		public boolean onCreate() { return true; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// native graphics must first be used on the main thread: its JNI setup from a worker thread aborts the JVM
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// Clearing and then re-registering under the "media" authority gives each test an empty
		// media store.
		Media.rows.clear();
		Robolectric.buildContentProvider(Media.class).create("media");
	}

	/** A small PNG written on the device in album {@code album} and listed in the media store. */
	private static String picture(String album, int n) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
		dir.mkdirs();
		File file = new File(dir, "p" + n + ".png");
		// Width 60 + n makes each picture's size distinct; p1 is 61x40, which the upload test
		// relies on.
		ImageIO.write(new BufferedImage(60 + n, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		Media.rows.add(new String[] { file.getPath(), album });
		return file.getPath();
	}

	/**
	 * getChildAt counts only the visible cells, hence the offset by the first visible position.
	 */
	private static void cell(Activity a, int position) throws InterruptedException {
		GridView grid = (GridView) a.findViewById(R.id.content_img_gv);
		grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
		// A trivially true wait, used only to let work posted by the click run before the test
		// continues.
		waitFor(() -> true);
	}

	/**
	 * Any uid other than LILY gets the name "amy".
	 */
	private static void login(int uid) {
		BaseApplication.user.UId = uid;
		BaseApplication.user.UName = uid == LILY ? "lily" : "amy";
	}

	/** The stand-in server's row of {@code table} whose {@code key} is {@code value}, or null. */
	private static JSONObject stored(String table, String key, Object value) throws Exception {
		JSONArray rows = new JSONArray(StandInServer.table(table));
		for (int i = 0; i < rows.length(); i++) {
			// Comparing as strings lets callers pass an int or a String id; the first matching row
			// is returned.
			if (rows.getJSONObject(i).optString(key).equals(String.valueOf(value))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** A listing of lily's in her ended activity 405, published through the app's Client; returns its id. */
	private static String listing(String title, String... pictures) throws Exception {
		// Builds the same JSON the publish form sends, with dates far ahead and an empty tariffs
		// value of 0, and posts it through Client with the given files.
		JSONObject json = new JSONObject().put("MemId", LILY).put("ActivityId", "405").put("ListingTitle", title)
				.put("EstimateRef", "88").put("Explanation", "测试").put("CountryId", "1").put("Stock", "3")
				.put("tariffs", 0).put("StartTime", "2030-01-01 10:00:01").put("EndTime", "2030-02-01 10:00:01");
		String answer = new Client().SubmitPhonePI_List("SubmitPhonePI_List", json.toString(),
				new ArrayList<String>(Arrays.asList(pictures)));
		// The server answers with the new listing's id in ResponseData.
		return new JSONObject(answer).getString("ResponseData");
	}

	/** Sets a time row through its wheel dialog, in the given year. */
	private static void time(Activity a, int row, int year) throws InterruptedException {
		click(a, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1990);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** The content of the popup now showing that holds view {@code id}. */
	private static View popup(int id) throws InterruptedException {
		// Several popups open in turn, so it waits for one that is showing and holds the given
		// view.
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row of a popup list that shows {@code name}. */
	private static void pick(int listId, String name) throws InterruptedException {
		ListView list = (ListView) popup(listId).findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row's first child holds the visible name; matching is exact, and a missing name
			// fails the test.
			if (name.equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
				row.performClick();
				waitFor(() -> true);
				return;
			}
		}
		fail("no row " + name);
	}

	private static int rows(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.content_ll_order1)).getChildCount();
	}

	private static String row(Activity a, int i, int id) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.content_ll_order1)).getChildAt(i).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Images> chosen(Intent intent) {
		return (List<Images>) intent.getSerializableExtra("imageChose");
	}

	@Test
	public void myListingsByType() throws Exception {
		login(LILY);
		SaohuoManager manager = start(SaohuoManager.class, intent(SaohuoManager.class));
		// User 2 has six listings in all; tab_order3 narrows them to one, listing 521 with stock
		// 0.
		waitFor(() -> rows(manager) == 6);
		click(manager, R.id.tab_order3);
		waitFor(() -> rows(manager) == 1);
		assertEquals("乐天小熊饼干", row(manager, 0, R.id.ListingTitle_tv));
		assertEquals("￥25.00", row(manager, 0, R.id.EstimateRef_tv));
		// The start time is compared with the server's stored value, so the test does not fix its
		// format.
		assertEquals("上架时间：" + stored("listings", "PhoneListingId", 521).getString("StartTime"), row(manager, 0, R.id.StartTime_tv));
		assertEquals("库存：0", row(manager, 0, R.id.Stock_tv));
		// a row opens the edit screen; coming back reloads page 1 of all listings
		((ViewGroup) manager.findViewById(R.id.content_ll_order1)).getChildAt(0).findViewById(R.id.saohuo_manager_item_center_ll).performClick();
		// The edit screen is started for a result; the Pid extra names the listing.
		Intent edit = shadowOf(manager).getNextStartedActivityForResult().intent;
		assertEquals(SaohuoManagerModify.class.getName(), edit.getComponent().getClassName());
		assertEquals("521", edit.getStringExtra("Pid"));
		// Returning RESULT_OK makes the manager reload, shown by the list going back to all six
		// rows.
		shadowOf(manager).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> rows(manager) == 6);
		click(manager, R.id.saohuo_new);
		assertEquals(SaohuoNew.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteAListing() throws Exception {
		login(LILY);
		// A fresh listing comes first in the list, so row 0 is the one to delete.
		String pid = listing("待删除的商品");
		SaohuoManager manager = start(SaohuoManager.class, intent(SaohuoManager.class));
		waitFor(() -> rows(manager) > 0);
		assertEquals("待删除的商品", row(manager, 0, R.id.ListingTitle_tv));
		((ViewGroup) manager.findViewById(R.id.content_ll_order1)).getChildAt(0).findViewById(R.id.del_tv).performClick();
		// Deleting asks first; only the positive button sends the delete.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除该产品？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		waitFor(() -> !"待删除的商品".equals(row(manager, 0, R.id.ListingTitle_tv)));
		// The server no longer has the row, not just the screen.
		assertNull(stored("listings", "PhoneListingId", pid));
	}

	@Test
	public void publishAListingWithItsPhotos() throws Exception {
		login(LILY);
		// Two picks give three grid cells: each picture plus the add tile after them.
		ArrayList<Images> picks = new ArrayList<Images>(Arrays.asList(new Images(picture("Pictures", 1)), new Images(picture("Pictures", 2))));
		SaohuoNewUpload form = start(SaohuoNewUpload.class, intent(SaohuoNewUpload.class).putExtra("imageChose", (Serializable) picks));
		assertEquals(3, ((GridView) form.findViewById(R.id.content_img_gv)).getAdapter().getCount());
		type(form, R.id.Explanation, "韩国免税店现货");
		type(form, R.id.ListingTitle, "悦诗风吟绿茶面霜");
		type(form, R.id.EstimateRef, "99");
		type(form, R.id.Stock, "5");
		time(form, R.id.StartTime, 2029);
		time(form, R.id.EndTime, 2030);
		click(form, R.id.tariffs);
		// The tariff popup's sale_tv choice shows as the seller-bears text in the form.
		popup(R.id.sale_tv).findViewById(R.id.sale_tv).performClick();
		assertEquals("卖家承担", text(form, R.id.tariffs_content_tv));
		click(form, R.id.CountryId);
		pick(R.id.countryListview, "日本");
		assertEquals("日本", text(form, R.id.country_content_tv));
		click(form, R.id.ActivityId);
		pick(R.id.activityListview, "济州岛免税店预告");
		assertEquals("济州岛免税店预告", text(form, R.id.activity_content_tv));
		click(form, R.id.upload_new_ll);
		waitForToast("发布成功");
		JSONObject saved = stored("listings", "ListingTitle", "悦诗风吟绿茶面霜");
		// One string checks the saved activity, member, price, stock, tariff type and country at
		// once, so a mismatch shows them all.
		assertEquals("403 2 99 5 1 2", saved.getString("ActivityId") + " " + saved.getString("MemId") + " " + saved.getString("EstimateRef")
				+ " " + saved.getString("Stock") + " " + saved.getString("TariffType") + " " + saved.getString("CountryId"));
		assertTrue(saved.getString("EndTime").startsWith("2030-"));
		assertEquals(2, saved.getJSONArray("Pics").length());
		// A successful publish leaves the form open, so the same form can publish again.
		assertFalse(form.isFinishing());
		// a picture gone from the device by the next publish: the failure is shown
		new File(picks.get(0).get_data()).delete();
		click(form, R.id.upload_new_ll);
		waitForToast("发布失败，请稍后再试");
		// sharing: the stand-in share service reports a failure
		click(form, R.id.sina_share);
		waitForToast("分享失败");
		// The listing is deleted so later tests see the seller's usual listings.
		NetworkService.getInstance().PhonePI_ListDel(LILY, saved.getString("PhoneListingId"));
	}

	@Test
	public void publishFormChecksEachFieldInTurn() throws Exception {
		login(LILY);
		SaohuoNewUpload form = start(SaohuoNewUpload.class, intent(SaohuoNewUpload.class));
		// The form checks its fields in a fixed order and reports only the first empty one; each
		// step fills that field and tries again.
		String[][] steps = { { "请填写商品描述", "" + R.id.Explanation }, { "请填写商品名称", "" + R.id.ListingTitle },
				{ "请填写到手价", "" + R.id.EstimateRef }, { "请填写库存数量", "" + R.id.Stock } };
		for (String[] step : steps) {
			click(form, R.id.upload_new_ll);
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			// " 1 " with spaces counts as filled.
			type(form, Integer.parseInt(step[1]), " 1 ");
		}
		click(form, R.id.upload_new_ll);
		assertEquals("请选择活动开始时间", ShadowToast.getTextOfLatestToast());
		time(form, R.id.StartTime, 2030);
		click(form, R.id.upload_new_ll);
		assertEquals("请选择活动截止时间", ShadowToast.getTextOfLatestToast());
		time(form, R.id.EndTime, 2030);
		click(form, R.id.upload_new_ll);
		assertEquals("请选择关税类型", ShadowToast.getTextOfLatestToast());
		click(form, R.id.tariffs);
		popup(R.id.buy_tv).findViewById(R.id.buy_tv).performClick();
		click(form, R.id.upload_new_ll);
		assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
		click(form, R.id.CountryId);
		pick(R.id.countryListview, "韩国");
		click(form, R.id.upload_new_ll);
		assertEquals("请选择活动", ShadowToast.getTextOfLatestToast());
		// the add tile after the picks closes the form
		GridView grid = (GridView) form.findViewById(R.id.content_img_gv);
		// With no picks the grid holds only the add tile, and tapping it finishes the form.
		assertEquals(1, grid.getAdapter().getCount());
		cell(form, 0);
		assertTrue(form.isFinishing());
	}

	@Test
	public void createANewActivityFromThePublishForm() throws Exception {
		login(AMY);
		SaohuoNewUpload form = start(SaohuoNewUpload.class, intent(SaohuoNewUpload.class));
		click(form, R.id.ActivityId);
		View activities = popup(R.id.activityListview);
		// User 4 has no activities, so the activity list is empty and only its create entry is
		// offered.
		assertEquals(0, ((ListView) activities.findViewById(R.id.activityListview)).getAdapter().getCount());
		activities.findViewById(R.id.activity_name).performClick();
		// The create entry starts SaohuoNewUpload1, which is then built from that same intent.
		SaohuoNewUpload1 create = start(SaohuoNewUpload1.class, shadowOf(form).getNextStartedActivity());
		click(create, R.id.upload_new_ll);
		assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());
		type(create, R.id.ActivityTitle, "首尔弘大小店扫货");
		type(create, R.id.WhereToBuy, "弘大");
		time(create, R.id.StartTime, 2020);
		time(create, R.id.EndTime, 2020);
		click(create, R.id.upload_new_ll);
		assertEquals("请选择活动图片", ShadowToast.getTextOfLatestToast());
		click(create, R.id.ActivityPic);
		// The activity picture comes from SaohuoNew1, the one-photo picker, through an activity
		// result.
		Intent toPicker = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(SaohuoNew1.class.getName(), toPicker.getComponent().getClassName());
		ArrayList<Images> one = new ArrayList<Images>(Arrays.asList(new Images(picture("Pictures", 3))));
		shadowOf(create).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("imageChose", (Serializable) one));
		click(create, R.id.upload_new_ll);
		waitForToast("活动创建成功");
		assertTrue(create.isFinishing());
		JSONObject saved = stored("activities", "Title", "首尔弘大小店扫货");
		// The new activity is stored under the logged-in user as its SellerId, and its picture
		// under a "pics/" path on the server.
		assertEquals(AMY, saved.getInt("SellerId"));
		assertEquals("弘大", saved.getString("WhereToBuy"));
		assertTrue(saved.getString("StartTime").startsWith("2020-"));
		assertTrue(saved.getString("ActivityPic").startsWith("pics/"));
	}

	@Test
	public void editAListingAndItsPictures() throws Exception {
		login(LILY);
		// The listing starts with two pictures, so the grid shows three cells including the add
		// tile.
		String pid = listing("待修改的商品", picture("Pictures", 1), picture("Pictures", 2));
		JSONArray before = stored("listings", "PhoneListingId", pid).getJSONArray("Pics");
		SaohuoManagerModify form = start(SaohuoManagerModify.class, intent(SaohuoManagerModify.class).putExtra("Pid", pid));
		waitFor(() -> text(form, R.id.ListingTitle).equals("待修改的商品"));
		assertEquals("买家承担 韩国 釜山乐天百货扫货 2030-01-01 10:00:01", text(form, R.id.tariffs_content_tv) + " "
				+ text(form, R.id.country_content_tv) + " " + text(form, R.id.activity_content_tv) + " " + text(form, R.id.start_time_content));
		GridView grid = (GridView) form.findViewById(R.id.content_img_gv);
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 0 is the first picture; confirming the dialog drops it and leaves one picture and
		// the add tile.
		cell(form, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// the add tile opens the multi picker, whose picks are added as new pictures
		cell(form, 1);
		Intent toPicker = shadowOf(form).getNextStartedActivityForResult().intent;
		SaohuoNewManager picker = start(SaohuoNewManager.class, toPicker);
		click(picker, R.id.next_ll);
		assertEquals("请选择图片或拍照", ShadowToast.getTextOfLatestToast());
		// In the picker, cells 1 and 2 are pictures, since cell 0 is the camera tile.
		cell(picker, 1);
		cell(picker, 2);
		click(picker, R.id.next_ll);
		assertEquals(2, chosen(shadowOf(picker).getResultIntent()).size());
		shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// One kept picture, two new ones and the add tile make four cells.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		type(form, R.id.ListingTitle, "已修改的商品");
		click(form, R.id.upload_new_ll);
		waitForToast("修改成功");
		JSONObject saved = stored("listings", "PhoneListingId", pid);
		assertEquals("已修改的商品", saved.getString("ListingTitle"));
		JSONArray pics = saved.getJSONArray("Pics");
		assertEquals(3, pics.length());
		// The kept picture is the second of the original two, now first, and it keeps its PicId,
		// so it was not uploaded again.
		assertEquals(before.getJSONObject(1).getString("PicId"), pics.getJSONObject(0).getString("PicId"));
		// the listing deleted meanwhile: the server's reason is shown; leaving the form returns OK
		NetworkService.getInstance().PhonePI_ListDel(LILY, pid);
		click(form, R.id.upload_new_ll);
		waitForToast("商品不存在");
		click(form, R.id.back_saohuo_new);
		// Leaving the form after the failed save still returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	@Test
	public void multipartUploadAndItsImagePreparation() throws Exception {
		login(LILY);
		String pid = listing("上传测试", picture("Pictures", 1));
		// the 61x40 picture is sent cropped to its centred square
		JSONArray pics = stored("listings", "PhoneListingId", pid).getJSONArray("Pics");
		// The stored picture is fetched back from the server through its FPic path.
		BufferedImage sent = ImageIO.read(new URL(Client.SERVER + pics.getJSONObject(0).getString("FPic")));
		assertEquals(1, pics.length());
		// The centred square of a 61x40 image is 40x40.
		assertEquals("40x40", sent.getWidth() + "x" + sent.getHeight());
		// edits without files send the json alone
		JSONObject json = new JSONObject().put("PI_Id", pid).put("ActivityId", "405").put("ListingTitle", "上传测试2").put("DelPicId", "");
		String answer = new Client().SubmitPhonePI_ListEidt("SubmitPhonePI_ListEidt", json.toString(), new ArrayList<String>());
		// ResponseStatus 0 marks success, and the edited title is saved.
		assertEquals(0, new JSONObject(answer).getInt("ResponseStatus"));
		assertEquals("上传测试2", stored("listings", "PhoneListingId", pid).getString("ListingTitle"));
		// a file that is no picture stops the upload before anything is sent
		File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
		java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
		json.put("ListingTitle", "不应保存");
		answer = new Client().SubmitPhonePI_ListEidt("SubmitPhonePI_ListEidt", json.toString(), new ArrayList<String>(Arrays.asList(broken.getPath())));
		// Client answers "-1" when a file cannot be prepared, and the stored title stays as it
		// was.
		assertEquals("-1", answer);
		assertEquals("上传测试2", stored("listings", "PhoneListingId", pid).getString("ListingTitle"));
		NetworkService.getInstance().PhonePI_ListDel(LILY, pid);
	}

	@Test
	public void pickUpToSixPhotosForANewListing() throws Exception {
		// The "Shops" album is written first, so it is the older album; the seven "Pictures" files
		// follow.
		picture("Shops", 8);
		for (int i = 1; i <= 7; i++) {
			picture("Pictures", i);
		}
		SaohuoNew picker = start(SaohuoNew.class, intent(SaohuoNew.class));
		GridView grid = (GridView) picker.findViewById(R.id.content_img_gv);
		// Eight cells: the camera tile plus the seven pictures of "Pictures"; the "Shops" picture
		// is not in this album.
		assertEquals(8, grid.getAdapter().getCount());
		click(picker, R.id.next_ll);
		assertEquals("请选择图片或拍照", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 7; i++) {
			// Cells 1 to 7 are tapped; the seventh is refused with the six-picture limit toast.
			cell(picker, i);
		}
		assertEquals("最多上传6张图片", ShadowToast.getTextOfLatestToast());
		click(picker, R.id.next_ll);
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(SaohuoNewUpload.class.getName(), next.getComponent().getClassName());
		// The six picks pass to SaohuoNewUpload as its "imageChose" extra.
		assertEquals(6, chosen(next).size());

		// the album list: switching to the other album shows its picture and drops the picks
		click(picker, R.id.title_ll);
		ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.bucket_list);
		// Item 1 of the album list is "Shops"; its grid has the camera tile and its one picture.
		albums.performItemClick(null, 1, 1);
		// Switching albums drops the six picks, so next is refused again.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("Shops", text(picker, R.id.title_content));
		click(picker, R.id.next_ll);
		assertEquals("请选择图片或拍照", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraTilePhotoOnADeviceWithNoPicturesLandsInTheFirstAlbum() throws Exception {
		// Each picker shows only the camera tile on a device with no pictures.
		for (Class<? extends Activity> other : List.of(SaohuoNew1.class, SaohuoNewManager.class)) {
			assertEquals(1, ((GridView) start(other, intent(other)).findViewById(R.id.content_img_gv)).getAdapter().getCount());
		}
		SaohuoNew picker = start(SaohuoNew.class, intent(SaohuoNew.class));
		assertEquals(1, ((GridView) picker.findViewById(R.id.content_img_gv)).getAdapter().getCount());
		cell(picker, 0);
		Intent toCamera = shadowOf(picker).getNextStartedActivityForResult().intent;
		MyCamera camera = start(MyCamera.class, toCamera);
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the device's camera app writes the photo where it was asked to (the file behind EXTRA_OUTPUT)
		assertEquals("content://media/external/images/media/1", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// That first row holds the file path MyCamera asked the camera to write, so the test
		// writes a JPEG there.
		File photo = new File(Media.rows.get(0)[0]);
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		assertEquals(photo.getPath(), shadowOf(camera).getResultIntent().getStringExtra("path"));
		// MyCamera returns the path as a "path" extra; the picker then shows the photo beside the
		// camera tile and switches its title to the photo's album.
		shadowOf(picker).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		waitFor(() -> ((GridView) picker.findViewById(R.id.content_img_gv)).getAdapter().getCount() == 2);
		// The album name shown is the name of the folder the camera wrote to.
		assertEquals("Camera", text(picker, R.id.title_content));
	}

	@Test
	public void pickersKeepChecksAndPicksInStep() throws Exception {
		picture("Pictures", 1);
		picture("Pictures", 2);
		// The same steps run on all three pickers, so their picks must behave alike.
		for (Class<? extends Activity> screen : List.of(SaohuoNew.class, SaohuoNew1.class, SaohuoNewManager.class)) {
			Activity picker = start(screen, intent(screen));
			GridView grid = (GridView) picker.findViewById(R.id.content_img_gv);
			// Cell 1 is p2, the newer picture.
			cell(picker, 1);
			// the cell scrolled away and back is built anew: it shows its check, and a tap takes the pick back
			View again = grid.getAdapter().getView(1, null, grid);
			// The view with id 2 is the cell's CheckBox.
			assertTrue(((CheckBox) again.findViewById(2)).isChecked());
			// Tapping the rebuilt view takes back the pick of p2.
			again.performClick();
			// a finger on the box itself picks like one on the rest of the cell
			View cell = grid.getChildAt(2), box = cell.findViewById(2);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, box.getLeft() + 1, box.getTop() + 1, 0));
			}
			waitFor(() -> true);
			click(picker, R.id.next_ll);
			// SaohuoNew starts the upload form, while the other two return their picks as a
			// result.
			Intent out = screen == SaohuoNew.class ? shadowOf(picker).getNextStartedActivity() : shadowOf(picker).getResultIntent();
			assertEquals(screen.getName(), 1, chosen(out).size());
			// Only p1, picked through the box of cell 2, remains.
			assertTrue(chosen(out).get(0).get_data().endsWith("p1.png"));
		}
	}

	@Test
	public void pickExactlyOnePhoto() throws Exception {
		picture("Pictures", 1);
		picture("Pictures", 2);
		SaohuoNew1 picker = start(SaohuoNew1.class, intent(SaohuoNew1.class));
		click(picker, R.id.next_ll);
		assertEquals("请选择图片或拍照", ShadowToast.getTextOfLatestToast());
		cell(picker, 1);
		// Cell 1 is p2; tapping cell 2 is refused with the one-picture toast, so p2 stays the
		// pick.
		cell(picker, 2);
		assertEquals("只能上传一张图片", ShadowToast.getTextOfLatestToast());
		click(picker, R.id.next_ll);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		List<Images> one = chosen(shadowOf(picker).getResultIntent());
		assertEquals(1, one.size());
		// The result holds exactly one picture, p2.
		assertTrue(one.get(0).get_data().endsWith("p2.png"));
	}

	@Test
	public void dateWheelsDaysFollowTheMonth() throws Exception {
		ArrayList<Images> none = new ArrayList<Images>();
		SaohuoNewUpload form = start(SaohuoNewUpload.class,
				intent(SaohuoNewUpload.class).putExtra("imageChose", (Serializable) none));
		click(form, R.id.StartTime);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		WheelView month = (WheelView) dialog.findViewById(R.id.month);
		WheelView day = (WheelView) dialog.findViewById(R.id.day);
		WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
		// Year items count from 1990, so item 33 is 2023.
		year.setCurrentItem(2023 - 1990);
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		// January 31st (day item 30) becomes February in a non-leap year, and the day is clamped
		// to the last day, item 27, the 28th.
		month.setCurrentItem(1);
		assertEquals(27, day.getCurrentItem());
		year.setCurrentItem(2024 - 1990);
		// In 2024 February has 29 days, so day item 28, the 29th, is allowed.
		day.setCurrentItem(28);
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(9);
		mins.setCurrentItem(59);
		// dragging the minutes up by one row shows the next minute, and the wheel wraps round
		float row = 2 * 20 * form.getResources().getDisplayMetrics().scaledDensity;
		long t = SystemClock.uptimeMillis();
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
		mins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - row, 0));
		// Dragging minute 59 up one row wraps the wheel to 0.
		assertEquals(0, mins.getCurrentItem());
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		// The saved time reads 2024-02-29 09:00 with seconds fixed at :01, as in the other times
		// the form writes.
		assertEquals("2024-02-29 09:00:01", text(form, R.id.start_time_content));
		assertTrue(!dialog.isShowing());

		click(form, R.id.EndTime);
		// Cancel closes the dialog and leaves the end time empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
		assertEquals("", text(form, R.id.end_time_content));
	}
}
