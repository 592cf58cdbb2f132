// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage (text messages only).
package com.easemob.chat;

public class EMMessage {

	public enum Type { TXT }

	public enum ChatType { Chat, GroupChat }

	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String to;
	String from;

	private EMMessage() {
	}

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
}
