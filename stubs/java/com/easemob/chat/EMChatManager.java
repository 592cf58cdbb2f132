// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: a small in-memory chat
// service in this process. Login accepts any non-empty user name and password; a sent message is
// kept in the conversation with its receiver (or group). Nobody answers. Callbacks run on a
// background thread, as the SDK's do.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
					callback.onError(EMError.INVALID_PASSWORD_USERNAME, "user name or password is empty");
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = userName;
				}
				callback.onSuccess();
				for (EMConnectionListener l : listeners()) {
					l.onConnected();
				}
			}
		}.start();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	private synchronized List<EMConnectionListener> listeners() {
		return new ArrayList<EMConnectionListener>(connectionListeners);
	}

	/** The conversation with a user name or group id, empty when nothing was sent yet. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String from;
		synchronized (this) {
			from = currentUser;
		}
		new Thread() {
			@Override
			public void run() {
				if (from == null) {
					callback.onError(EMError.NOT_LOGIN, "not logged in");
					return;
				}
				message.from = from;
				getConversation(message.getTo()).addMessage(message);
				callback.onSuccess();
			}
		}.start();
	}
}
