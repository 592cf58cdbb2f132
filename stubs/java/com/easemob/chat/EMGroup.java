// Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroup.
package com.easemob.chat;

public class EMGroup extends EMContact {

	private final String groupId;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
