/*
 * Lets the user pick photos from the device's albums, or take a new one, and returns the picks to
 * the caller. ImageManager loads the album list into a static field, and one album (a Bucket) is
 * shown in a grid. The grid's first cell opens MyCamera, and each other cell toggles its image in
 * or out of imageChose. A dropdown list swaps the album, and every swap goes through the GET_IMG
 * message, which rebuilds the grid adapter and clears the picks. The next button returns the picks
 * as a serializable extra with RESULT_OK.
 */
package com.ralnolin.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.myloading.LoadingDialog1;
import com.ralnolin.android.saohuonew.Bucket;
import com.ralnolin.android.saohuonew.BucketListAdapter;
import com.ralnolin.android.saohuonew.CallbackImpl;
import com.ralnolin.android.saohuonew.Constant;
import com.ralnolin.android.saohuonew.ImageManager;
import com.ralnolin.android.saohuonew.Images;
import com.ralnolin.android.saohuonew.MyCamera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaohuoNewManager extends BaseActivity implements OnClickListener {
	private static final String TAG = "SaohuoNewManager";

	private PopupWindow bucktListPop;
	private BucketListAdapter bucketListAdapter;
	private ListView bucktList;
	private GridViewAdapter gridViewAdapter;
	private DisplayMetrics dm;
	private int w_screen;
	private int h_screen;
	private Bucket bucket;
	/**
	 * Images the user has checked in the current grid. It is replaced with an empty list on every
	 * GET_IMG message, so picks never survive an album change.
	 */
	private List<Images> imageChose = new ArrayList<Images>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_new);

		// Screen size is read once here; w_screen later sizes the album popup as a square.
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;

		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and on every later start, so each return to the activity reloads the
		// album list and builds a new list adapter. The grid keeps showing the Bucket picked
		// earlier until GET_IMG is sent again.
		loadAllPhotos();
	}

	private void loadAllPhotos() {
		// Grid cells are square, a third of the screen width less 10 pixels; on a 1080-pixel-wide
		// screen that is 1080 / 3 - 10 = 350.
		Constant.width = dm.widthPixels / 3 - 10;
		Constant.height = dm.widthPixels / 3 - 10;
		ImageManager.bucketList = ImageManager.loadAllBucketList(this);
		bucketListAdapter = new BucketListAdapter(this);
	}

	private static final int GET_IMG = 10001;
	private static final int PHOTO_REQUEST = 10002;
	private GridView content_img_gv;
	private TextView title_content;
	private LinearLayout title_ll;
	private LinearLayout top_ll;
	private ImageView title_img;
	private LinearLayout next_ll;
	private LinearLayout back_saohuo_new;
	/**
	 * Created on the thread that builds the activity, so messages run on its looper after the
	 * current call returns. The grid is therefore rebuilt from whatever bucket holds at that
	 * moment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_IMG:

				imageChose = new ArrayList<Images>();

				gridViewAdapter = new GridViewAdapter(SaohuoNewManager.this,
						bucket.getImages());
				content_img_gv.setAdapter(gridViewAdapter);

				break;
			}
		}
	};
	private LoadingDialog1 myLoadingDialog1;
	private void initView() {
		
		top_ll = (LinearLayout) findViewById(R.id.top_ll);

		back_saohuo_new = (LinearLayout) findViewById(R.id.back_saohuo_new);
		back_saohuo_new.setOnClickListener(this);

		next_ll = (LinearLayout) findViewById(R.id.next_ll);
		next_ll.setOnClickListener(this);

		title_ll = (LinearLayout) findViewById(R.id.title_ll);
		title_ll.setOnClickListener(this);

		title_content = (TextView) findViewById(R.id.title_content);
		title_img = (ImageView) findViewById(R.id.title_img);

		content_img_gv = (GridView) findViewById(R.id.content_img_gv);

		// The album list must be loaded before the default bucket is picked below.
		loadAllPhotos();
		bucket = new Bucket();
		// The first bucket is shown by default, or the empty bucket when no album was found.
		if (ImageManager.bucketList.size() > 0) {
			bucket = ImageManager.bucketList.get(0);
		}
		handler.sendEmptyMessage(GET_IMG);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_saohuo_new:
			finish();
			break;
		case R.id.title_ll:
			bucktListPopShow(top_ll);
			break;
		case R.id.next_ll:
			// Only a non-empty pick list is returned; otherwise the activity stays open and a
			// toast asks the user to pick or take a photo.
			if (imageChose != null && imageChose.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("imageChose", (Serializable) imageChose);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "请选择图片或拍照", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void bucktListPopShow(View v) {

		// The title arrow points up while the popup is open; the dismiss listener below turns it
		// back down however the popup closes.
		title_img.setImageResource(R.drawable.navigationbar_arrow_up);

		View popupview = View.inflate(this, R.layout.bucketlist_pop, null);
		ListView bucket_list = (ListView) popupview
				.findViewById(R.id.bucket_list);
		bucket_list.setAdapter(bucketListAdapter);

		bucket_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bucket = new Bucket();
				// The position indexes the static bucketList directly, so this relies on the list
				// adapter showing buckets in that same order.
				bucket = ImageManager.bucketList.get(position);
				handler.sendEmptyMessage(GET_IMG);
				title_content.setText(bucket.getName() + "");
				popDiss();
			}
		});

		// Width and height are both the screen width, giving a square dropdown.
		bucktListPop = new PopupWindow(popupview, w_screen, w_screen);

		// Being focusable with a background set lets a back press or an outside tap dismiss the
		// popup, which fires the listener that restores the arrow.
		bucktListPop.setFocusable(true);
		Drawable background = getResources().getDrawable(
				android.R.color.transparent);
		bucktListPop.setBackgroundDrawable(background);
		bucktListPop.showAsDropDown(top_ll, 0, 0);
		bucktListPop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				title_img.setImageResource(R.drawable.navigationbar_arrow_down);
			}
		});
	}

	private void popDiss() {
		// Guards against a call before any popup was built or after it has already closed.
		if (bucktListPop != null && bucktListPop.isShowing()) {
			bucktListPop.dismiss();
		}
	}

	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<Images> imagesList;

		public GridViewAdapter(Context context, List<Images> imagesList) {
			this.context = context;
			this.imagesList = imagesList;
		}

		@Override
		public int getCount() {
			// One extra cell holds the camera at position 0, so an album of 5 images gives 6
			// cells.
			return imagesList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the image at it.
			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// the first cell opens the camera, the rest show the bucket's images
			if (position == 0) {
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Constant.width,
						Constant.height);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundResource(R.color.hui);

				View photoView = View.inflate(context,
						R.layout.saohuo_new_photo_item, null);
				layout.addView(photoView, params);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent photoIntent = new Intent(SaohuoNewManager.this,
								MyCamera.class);
						startActivityForResult(photoIntent, PHOTO_REQUEST);
					}
				});
				return layout;
			} else {
				// Cell positions are shifted by one for the camera cell: position 3 shows image
				// index 2.
				final Images image = imagesList.get(position - 1);
				RelativeLayout v = new RelativeLayout(SaohuoNewManager.this);
				ImageView photo = new ImageView(SaohuoNewManager.this);
				photo.setBackgroundResource(R.color.hui);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						Constant.width, Constant.height);
				photo.setId(1);
				photo.setLayoutParams(lp);
				v.addView(photo);
				
				final CheckBox photo_check = new CheckBox(SaohuoNewManager.this);

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// The check box sits in the cell's top-right corner, 5 pixels in from each edge.
				lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp1.rightMargin = 5;
				lp1.topMargin = 5;
				photo_check.setButtonDrawable(R.drawable.btn_check_selector);
				photo_check.setId(2);
				photo_check.setLayoutParams(lp1);
				
				v.addView(photo_check);
				// A cell scrolled back into view is built anew, checked if its image is chosen. The box
				// takes no taps itself, so a tap on it reaches the cell's listener below.
				photo_check.setChecked(imageChose.contains(image));
				photo_check.setClickable(false);

				if (image != null) {
					// A null result leaves the grey background in place for now; the ImageView is
					// also handed to the callback given to the loader.
					CallbackImpl callbackImpl = new CallbackImpl(photo);
					Bitmap cacheImage = Constant.loader.loadDrawable(
							image.get_data(), callbackImpl);
					if (cacheImage != null) {// 内存缓存中获取到 则显示新缓存的图片
						photo.setImageBitmap(cacheImage);
					}
				}

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Toggles by the box's current state and keeps imageChose in step: a first
						// tap checks and adds, a second unchecks and removes. Both contains and
						// remove rely on how Images defines equality.
						Images image = imagesList.get(position - 1);
						if (!photo_check.isChecked()) {
							photo_check.setChecked(true);
							imageChose.add(image);

						} else {
							photo_check.setChecked(false);
							imageChose.remove(image);

						}
					}
				});

				return v;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST:
			if (resultCode == RESULT_OK) {

				// A new photo was taken, so the albums are reloaded and the first one is shown.
				// bucketList.get(0) here expects at least one album, and the queued GET_IMG
				// messages rebuild the grid from it and clear any picks.
				loadAllPhotos();
				bucket = new Bucket();
				bucket = ImageManager.bucketList.get(0);
				handler.sendEmptyMessage(GET_IMG);
				title_content.setText(bucket.getName() + "");
				handler.sendEmptyMessage(GET_IMG);
			}
			break;
		}
	}

}
