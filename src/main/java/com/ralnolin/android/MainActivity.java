/*
 * Builds a five-tab bottom bar and swaps the tab pages inside realtabcontent with fragment
 * transactions. setTab is the single switch point: it detaches the current tab's page, then
 * attaches the new tab's page, or adds it under the tag "tab" plus its index the first time, and
 * moves the selected state. current remembers the shown tab and is saved across re-creation. Tab 2
 * opens ForeignGoodBuy as its own activity instead of a page.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnolin.android.fragments.Ralnolin2Fragment;
import com.ralnolin.android.fragments.Ralnolin3Fragment;
import com.ralnolin.android.fragments.SaoHuoFragment;
import com.ralnolin.android.fragments.UserInfoFragment;
import com.ralnolin.android.myloading.LoadingDialog1;

/**
 * 主页: 底部五个标签 首页, 扫货, 值得买, 购物车, 我
 */
public class MainActivity extends FragmentActivity {

	// 启动时的加载框, 先加载完成的页面关闭它
	public LoadingDialog1 loadingDialog1;

	/**
	 * Indexes into TAB_LAYOUTS, TAB_FRAGMENTS and tabs must line up. The null at index 2 is never
	 * instantiated because setTab returns early for TAB_ZDM.
	 */
	private static final int[] TAB_LAYOUTS = { R.layout.tab_indicator1, R.layout.tab_indicator5,
			R.layout.tab_indicator3, R.layout.tab_indicator2, R.layout.tab_indicator4 };
	private static final Class<?>[] TAB_FRAGMENTS = { Ralnolin3Fragment.class, SaoHuoFragment.class,
			null, Ralnolin2Fragment.class, UserInfoFragment.class };
	// 值得买 是一个页面
	private static final int TAB_ZDM = 2;

	private View[] tabs = new View[TAB_LAYOUTS.length];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout bar = (LinearLayout) findViewById(android.R.id.tabs);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < TAB_LAYOUTS.length; i++) {
			final int index = i;
			tabs[i] = inflater.inflate(TAB_LAYOUTS[i], bar, false);
			// Zero width with weight 1 splits the bar evenly among the five tabs.
			bar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(index);
				}
			});
		}
		loadingDialog1 = new LoadingDialog1(this);
		loadingDialog1.show();
		if (savedInstanceState != null) {
			// 重建时页面已由 FragmentManager 恢复
			current = savedInstanceState.getInt("tab", -1);
		}
		setTab(getIntent().getIntExtra("INDEX", 0));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	/**
	 * 切换标签; 页面每次显示都会重新 resume (购物车在 onResume 中刷新)
	 */
	public void setTab(int index) {
		if (index == TAB_ZDM) {
			startActivity(new Intent(this, ForeignGoodBuy.class));
			return;
		}
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		// 上一次切换的页面要先加上, 才能取下
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		if (current >= 0) {
			// Detach keeps the fragment in the manager, so going back to this tab reattaches the
			// same instance instead of creating a new one.
			ft.detach(fm.findFragmentByTag("tab" + current));
			tabs[current].setSelected(false);
		}
		Fragment fragment = fm.findFragmentByTag("tab" + index);
		if (fragment == null) {
			ft.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[index].getName()), "tab" + index);
		} else {
			ft.attach(fragment);
		}
		ft.commit();
		tabs[index].setSelected(true);
		current = index;
	}
}
