// Stands in for the Easemob chat SDK's message body base class (not available here).
package com.easemob.chat;

public abstract class MessageBody {
}
