/*
 * Shows a conversation from the chat library and sends text messages into it. onCreate picks the
 * peer from "groupId" when chatType is 2 and from "userId" otherwise, opens that conversation and
 * fills the list through MessageAdapter. refresh reloads every message from the conversation, and
 * it runs again after each successful send. When the consultation flag is set, a product header is
 * shown and every outgoing message carries the product and party fields copied from the intent
 * extras.
 */
package com.ralnolin.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.entities.Constant;
import com.ralnolin.android.utils.Config;
import com.ralnolin.android.utils.Util;
import com.ralnolin.android.widgets.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 聊天页面: 与 extras 指定的用户(userId)或群(chatType=2, groupId)的消息, 输入框和发送.
 * 从商品咨询(zixun)打开时, 上方显示该商品, 发出的消息带上商品和双方的信息
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String toChatUsername;
	private int chatType;
	private EMConversation conversation;
	/**
	 * refresh replaces this with the conversation's own list, and the adapter always reads the
	 * field, so it sees the new list after notifyDataSetChanged.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView list;
	private EditText et_sendmessage;
	private boolean zixun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// chatType defaults to 1, so any value other than 2 is treated as a one-to-one chat.
		chatType = getIntent().getIntExtra("chatType", 1);
		if (chatType == 2) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
		// 标题: 卖家昵称, 没有时用聊天 id
		String title = getIntent().getStringExtra(Constant.MESSAGE_HUANXIN_ID);
		((TextView) findViewById(R.id.name)).setText(StringUtils.isNotBlank(title) ? title : toChatUsername);
		list = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.send).setOnClickListener(this);
		zixun = getIntent().getBooleanExtra(Constant.MESSAGE_ZX, false);
		if (zixun) {
			findViewById(R.id.top_ll).setVisibility(View.VISIBLE);
			((NetImageView) findViewById(R.id.saohuo_img)).setImageUrl(Util.GetImageUrl(getIntent().getStringExtra(Constant.MESSAGE_SALE_IMG),
					Util.dip2px(this, 60), Util.dip2px(this, 60)), Config.PATH, null);
			((TextView) findViewById(R.id.ListingTitle)).setText(getIntent().getStringExtra(Constant.MESSAGE_SALE_NAME));
			((TextView) findViewById(R.id.EstimateRef)).setText("￥" + getIntent().getStringExtra(Constant.MESSAGE_SALE_MONEY));
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		// Selecting the last index keeps the newest message in view after the first load and after
		// each send.
		list.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		String content = et_sendmessage.getText().toString();
		// Blank input, including whitespace only, sends nothing and keeps the text.
		if (StringUtils.isBlank(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Any other chatType leaves the message's chat type at its default.
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		if (zixun) {
			// 对方据此知道所问的商品
			String[] keys = { Constant.MESSAGE_SALE_ID, Constant.MESSAGE_SALE_NAME, Constant.MESSAGE_SALE_MONEY,
					Constant.MESSAGE_SALE_IMG, Constant.MESSAGE_SELL_ID, Constant.MESSAGE_HUANXIN_ID,
					Constant.MESSAGE_HUANXIN_IMG, Constant.MESSAGE_USER_HEADER, Constant.MESSAGE_USER_NAME };
			// Each attribute takes the extra with the same key, so a missing extra passes null to
			// setAttribute.
			for (String key : keys) {
				message.setAttribute(key, getIntent().getStringExtra(key));
			}
		}
		// The box is cleared before the send result is known, so after a failed send only the
		// toast remains.
		et_sendmessage.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Send callbacks are moved to the UI thread before they touch the list or show a
				// toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			String from = messages.get(position).getFrom();
			// Type 0 means the sender is the current chat user. Type 1 covers everyone else,
			// including messages whose sender is null.
			return from != null && from.equals(EMChatManager.getInstance().getCurrentUser()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean sent = getItemViewType(position) == 0;
			if (convertView == null) {
				// The layout is chosen only when a row is inflated; reused views already match
				// because getItemViewType keeps the two kinds apart. Every body is cast to
				// TextMessageBody, so the list assumes text messages only.
				convertView = View.inflate(ChatActivity.this,
						sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((TextMessageBody) message.getBody()).getMessage());
			// Only received rows fill in the sender id.
			if (!sent) {
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			}
			// 头像: 自己的取消息带的 user_header, 对方的取 huanxinImg
			String head = sent ? message.getStringAttribute(Constant.MESSAGE_USER_HEADER)
					: getIntent().getStringExtra(Constant.MESSAGE_HUANXIN_IMG);
			((NetImageView) convertView.findViewById(R.id.HeadStr)).setImageUrl(Util.GetImageUrl(head,
					Util.dip2px(ChatActivity.this, 40), Util.dip2px(ChatActivity.this, 40)), Config.PATH, null);
			return convertView;
		}
	}
}
