// Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager: the groups of this
// in-memory chat service (none until one is put in with createOrUpdateLocalGroup).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getGroupId().equals(group.getGroupId())) {
				groups.set(i, group);
				return;
			}
		}
		groups.add(group);
	}
}
