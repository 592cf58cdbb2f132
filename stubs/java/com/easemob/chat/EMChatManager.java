// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: a small in-memory chat
// service in this process. Login accepts any non-empty user name and password; a sent message is
// kept in the sender's conversation with its receiver (or group). Each logged-in user has his own
// conversations, as each device's chat store does. Nobody answers. Callbacks run on a background
// thread, as the SDK's do.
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
	// the conversations of each user name
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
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
				// Every successful login tells listeners onConnected, and nothing here ever calls
				// onDisconnected, unlike the Easemob SDK, which reports a dropped connection
				// through it.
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

	/**
	 * The logged-in user's conversation with a user name or group id, empty when nothing was sent
	 * yet.
	 */
	public synchronized EMConversation getConversation(String username) {
		return getConversation(currentUser, username);
	}

	private synchronized EMConversation getConversation(String user, String username) {
		Map<String, EMConversation> mine = conversations.get(user);
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			conversations.put(user, mine);
		}
		EMConversation c = mine.get(username);
		if (c == null) {
			c = new EMConversation();
			mine.put(username, c);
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
				getConversation(from, message.getTo()).addMessage(message);
				callback.onSuccess();
			}
		}.start();
	}
}
