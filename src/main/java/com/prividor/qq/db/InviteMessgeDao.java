/*
 * Deletes the invite and application messages from one sender through DemoDBManager; the context
 * is not kept.
 */
package com.prividor.qq.db;

import android.content.Context;

/**
 * 邀请/申请消息
 */
public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
    }

    public void deleteMessage(String from) {
        DemoDBManager.getInstance().deleteMessage(from);
    }
}
