/*
 * User-center screen. onCreateView wires every entry view to this listener. onResume closes the
 * start-up loading dialog of MainActivity if it is still showing, then redraws the login label and
 * the unread-reply badge from BaseApplication. A click on the login label logs in or out; a click
 * on any other entry opens the page paired with that view.
 */
package com.ralnolin.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolin.android.AboutJwg;
import com.ralnolin.android.AddressManagerActivityForUser;
import com.ralnolin.android.GuanzhuManager;
import com.ralnolin.android.HistroyActivity;
import com.ralnolin.android.LoginActivity;
import com.ralnolin.android.MainActivity;
import com.ralnolin.android.MessageManager;
import com.ralnolin.android.OrderManager;
import com.ralnolin.android.Password;
import com.ralnolin.android.R;
import com.ralnolin.android.SaohuoManager;
import com.ralnolin.android.SaohuoNew;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.myloading.LoadingDialog1;

/**
 * 我: 用户中心, 打开订单, 消息, 关注, 扫货管理, 地址等页面
 */
public class UserInfoFragment extends Fragment implements OnClickListener {

	/**
	 * IDS and PAGES are parallel arrays: the view at index i opens the activity at the same index,
	 * so an entry must be added to or removed from both together.
	 */
	private static final int[] IDS = { R.id.tvSelfOrdersTip, R.id.message_replay_manager, R.id.tvguanzhu_manager,
			R.id.saohuo_new_manager, R.id.saohuo_new_manager1, R.id.tvAddressManagerTip, R.id.tvHistroyTip,
			R.id.tvAboutTip, R.id.tvPasswordTip };
	private static final Class<?>[] PAGES = { OrderManager.class, MessageManager.class, GuanzhuManager.class,
			SaohuoManager.class, SaohuoNew.class, AddressManagerActivityForUser.class, HistroyActivity.class,
			AboutJwg.class, Password.class };

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_userinfo, container, false);
		for (int id : IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		// The login label is kept out of IDS because it toggles the login state instead of opening
		// a fixed page.
		view.findViewById(R.id.tvLoginTip).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 启动时的加载框由先显示的页面关闭
		LoadingDialog1 dialog = ((MainActivity) getActivity()).loadingDialog1;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		showUser();
	}

	private void showUser() {
		BaseApplication app = (BaseApplication) getActivity().getApplication();
		TextView login = (TextView) view.findViewById(R.id.tvLoginTip);
		login.setText(BaseApplication.user.UId == 0 ? "登录" : BaseApplication.user.UName + "  退出登录");
		TextView replayCountTip = (TextView) view.findViewById(R.id.replayCountTip);
		// The badge shows replayCount and hides when it is zero; for example, 3 shows "3" and 0
		// hides it.
		replayCountTip.setText(app.replayCount + "");
		replayCountTip.setVisibility(app.replayCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvLoginTip) {
			if (BaseApplication.user.UId == 0) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// Logging out replaces the shared user with a fresh one whose UId is 0, which
				// ReplayRecetService also treats as logged out.
				BaseApplication.user = new BaseApplication.User();
				showUser();
			}
			return;
		}
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == v.getId()) {
				startActivity(new Intent(getActivity(), PAGES[i]));
			}
		}
	}
}
