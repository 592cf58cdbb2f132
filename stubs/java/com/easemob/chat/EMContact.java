// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContact (a user or group to chat with).
package com.easemob.chat;

public class EMContact {
}
