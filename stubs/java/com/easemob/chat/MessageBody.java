// Stand-in for the Easemob chat SDK's com.easemob.chat.MessageBody.
package com.easemob.chat;

public abstract class MessageBody {
}
