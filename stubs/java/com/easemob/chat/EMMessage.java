// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage (text messages only, with string
// attributes).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type { TXT }

	public enum ChatType { Chat, GroupChat }

	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String to;
	private final Map<String, String> attributes = new HashMap<String, String>();
	String from;

	private EMMessage() {
	}

	/**
	 * The type is ignored here, while the Easemob SDK records it as the new message's type.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** The user name or group id the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public synchronized void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	/** The SDK throws EaseMobException for an attribute the message lacks; this answers null. */
	public synchronized String getStringAttribute(String attribute) {
		return attributes.get(attribute);
	}
}
