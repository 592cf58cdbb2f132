/*
 * Lets the user browse the device's photo albums in a grid and pick images before moving on to an
 * upload screen. onCreate reads the screen metrics and calls initView, which loads the album list
 * through ImageManager, picks the first album and posts GET_IMG. The handler then clears the
 * selection and binds a fresh GridViewAdapter over the current bucket's images. The title bar
 * opens a popup list of albums, and choosing one reposts GET_IMG. Grid cell 0 launches MyCamera,
 * and the shared imageChose list gathers taps on photo cells for the next button.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class SaohuoNew extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "SaohuoNew";
	private LinearLayout back_saohuo_new, next_ll, title_ll, top_ll;
	/**
	 * Read once in onCreate; loadAllPhotos and the popup size depend on it, so it must be set
	 * before initView runs.
	 */
	private DisplayMetrics dm;
	private TextView title_content;
	private ImageView title_img;
	private PopupWindow bucktListPop;
	private ListView bucktList;
	private BucketListAdapter bucketListAdapter;
	private Bucket bucket;
	private GridView content_img_gv;
	private GridViewAdapter gridViewAdapter;
	private LoadingDialog1 myLoadingDialog1;
	/**
	 * Images chosen in the current album; each GET_IMG replaces it with an empty list, so
	 * switching album or returning from the camera drops the selection.
	 */
	private List<Images> imageChose = new ArrayList<Images>();
    private int h_screen, w_screen;
    private static final int PHOTO_REQUEST = 10002;// 拍照
    /**
     * Message code the handler treats as "rebuild the grid for the current bucket".
     */
    private static final int GET_IMG = 10001;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saohuo_new);
		dm = getResources().getDisplayMetrics();
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		initView();
	}
	
	@Override 
    protected void onStart() { 
        super.onStart(); 
        // Runs on every start, including the first one right after onCreate, so the album list and
        // popup adapter are refreshed whenever the screen comes back; the grid keeps its adapter
        // until GET_IMG is posted.
        loadAllPhotos();
    } 
	
	private void loadAllPhotos(){
		// Each grid cell is a third of the screen width less 10 pixels, e.g. 1080 / 3 - 10 = 350
		// px square; these shared static values are read by GridViewAdapter.
		Constant.width = (dm.widthPixels / 3) -10;
        Constant.height = (dm.widthPixels / 3) -10;
        // Replaces the shared static album list that the popup, initView and onActivityResult all
        // index into.
        ImageManager.bucketList = ImageManager.loadAllBucketList(SaohuoNew.this);
        bucketListAdapter = new BucketListAdapter(SaohuoNew.this);
	}
	
	private void initView(){
		top_ll = (LinearLayout)findViewById(R.id.top_ll);
		back_saohuo_new = (LinearLayout)findViewById(R.id.back_saohuo_new);
		back_saohuo_new.setOnClickListener(this);
		next_ll = (LinearLayout)findViewById(R.id.next_ll);
		next_ll.setOnClickListener(this);
		title_ll = (LinearLayout)findViewById(R.id.title_ll);
		title_ll.setOnClickListener(this);
		title_content = (TextView)findViewById(R.id.title_content);
		title_img = (ImageView)findViewById(R.id.title_img);
		content_img_gv = (GridView)findViewById(R.id.content_img_gv);
        loadAllPhotos();
        bucket = new Bucket();
        // Opens on the first bucket, or on the empty bucket when no album was found.
        if (ImageManager.bucketList.size() > 0) {
            bucket = ImageManager.bucketList.get(0);
        }
        // Posted rather than called, so the grid is bound on a later pass of the main message loop
        // using whatever bucket holds by then.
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
			// Moving on needs at least one chosen image; otherwise a toast asks the user to pick
			// or take one.
			if(imageChose != null && imageChose.size() > 0){
				Intent intent = new Intent();
				intent.setClass(SaohuoNew.this, SaohuoNewUpload.class);
				// imageChose is an ArrayList, which is Serializable, so the whole list travels as
				// a single extra.
				intent.putExtra("imageChose", (Serializable)imageChose);
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "请选择图片或拍照", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	//下拉框布局
	private void bucktListPopShow(View v){
		// The arrow points up while the popup is open; the dismiss listener below turns it back
		// down.
		title_img.setImageResource(R.drawable.navigationbar_arrow_up);
		// The popup and its list are built anew on each open, using the adapter made by the latest
		// loadAllPhotos.
		View popupview = View.inflate(this, R.layout.bucketlist_pop, null); 
		ListView bucket_list = (ListView)popupview.findViewById(R.id.bucket_list);
		bucket_list.setAdapter(bucketListAdapter);
		bucket_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bucket = new Bucket();
				bucket = ImageManager.bucketList.get(position);
				// The bucket is stored before posting, so the handler rebuilds the grid for the
				// tapped album and clears the old selection.
				handler.sendEmptyMessage(GET_IMG);
				title_content.setText(bucket.getName() + "");
				popDiss();
			}
			
		});
		// Square popup, as wide and as tall as the screen width, dropped down under the top bar.
		bucktListPop = new PopupWindow(popupview, w_screen, w_screen);
		// Focusable with a background set, so the back key or a touch outside closes it and fires
		// the dismiss listener.
		bucktListPop.setFocusable(true);        
		Drawable background = getResources().getDrawable(android.R.color.transparent);     
		bucktListPop.setBackgroundDrawable(background); 
		bucktListPop.showAsDropDown(top_ll, 0, 0);
		bucktListPop.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				title_img.setImageResource(R.drawable.navigationbar_arrow_down);
			}
		});
	}
	
	private void popDiss(){
		// Does nothing when no popup has been built yet or it is already closed.
		if(bucktListPop != null && bucktListPop.isShowing()){
			bucktListPop.dismiss();
		}
	}
	
	/**
	 * Created on the main thread, so messages are handled there and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_IMG:
				imageChose = new ArrayList<Images>();
				gridViewAdapter = new GridViewAdapter(SaohuoNew.this, bucket.getImages());
				content_img_gv.setAdapter(gridViewAdapter);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Grid adapter whose cell 0 opens the camera and whose other cells each show one image with a
	 * check mark; taps read and change the activity's imageChose.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<Images> imagesList;

		public GridViewAdapter(Context context, List<Images> imagesList) {
			this.context = context;
			this.imagesList = imagesList;
		}

		public int getCount() {
			// One extra cell for the camera tile, e.g. 5 images give 6 cells, and position 3 shows
			// imagesList.get(2).
			return imagesList.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every call builds a new view and convertView is ignored, so a cell's checked state
			// comes only from imageChose.
			if(position == 0){
				LinearLayout linearLayout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.width, Constant.height);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setBackgroundResource(R.color.hui);
				View view = View.inflate(context, R.layout.saohuo_new_photo_item, null);
				linearLayout.addView(view, params);
				linearLayout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SaohuoNew.this, MyCamera.class);
						// The outcome comes back to onActivityResult under PHOTO_REQUEST.
						startActivityForResult(intent, PHOTO_REQUEST);
					}
					
				});
				return linearLayout;
			}else{
				final Images images = imagesList.get(position - 1);
				RelativeLayout rl = new RelativeLayout(SaohuoNew.this);
				ImageView ima = new ImageView(SaohuoNew.this);
				ima.setBackgroundResource(R.color.hui);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Constant.width, Constant.height);
				ima.setId(1);
				ima.setLayoutParams(lp);
				rl.addView(ima);
				
				final CheckBox photo_check = new CheckBox(SaohuoNew.this);
				RelativeLayout.LayoutParams check_lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				check_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 父容器的右侧对齐
				// The check mark sits in the cell's top-right corner, 5 px in from each edge.
				check_lp.rightMargin = 5;
				check_lp.topMargin = 5;
				photo_check.setButtonDrawable(R.drawable.btn_check_selector);
				photo_check.setId(2);
				photo_check.setLayoutParams(check_lp);
				rl.addView(photo_check);
				// A cell scrolled back into view is built anew, checked if its image is chosen. The box
				// takes no taps itself, so a tap on it reaches the cell's listener below.
				photo_check.setChecked(imageChose.contains(images));
				photo_check.setClickable(false);
				if (images != null) {
					CallbackImpl callbackImpl = new CallbackImpl(ima);
					// A bitmap returned at once is shown now; otherwise the image is left to the
					// loader and the CallbackImpl holding this ImageView.
					Bitmap cacheImage = Constant.loader.loadDrawable(images.get_data(), callbackImpl);
					if(cacheImage != null){
						ima.setImageBitmap(cacheImage);
					}
				}
				rl.setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0) {						
						Images image = imagesList.get(position - 1);
						if (!photo_check.isChecked()) {
							// Adds only while fewer than Constant.max images are chosen; at the
							// limit a toast shows and nothing changes.
							if (imageChose.size() < Constant.max){
								photo_check.setChecked(true);
								imageChose.add(image);
							}else{
								Toast.makeText(getApplicationContext(), "最多上传6张图片", Toast.LENGTH_LONG).show();
							}
						}else{
							photo_check.setChecked(false);
							// Removal matches by equals, so the same image tapped again is taken
							// out of the selection.
							imageChose.remove(image);
						}
					}
				});
				return rl;
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST:
			// Only RESULT_OK from the camera refreshes; a cancel leaves the grid and selection as
			// they were.
			if (resultCode == RESULT_OK) {
				// Albums are reloaded so the new photo can appear, then the first bucket is shown
				// and its name written to the title.
				loadAllPhotos();
				bucket = new Bucket();
		        bucket = ImageManager.bucketList.get(0);
		        handler.sendEmptyMessage(GET_IMG);
				title_content.setText(bucket.getName() + "");
				handler.sendEmptyMessage(GET_IMG);
			}
			break;
		default:
			break;
		}
	}
}
