/*
 * Builds a PublicWelfareEntity from the intent's extras and saves it through PublicWelfareDao.
 * Next it may set a shared-preferences flag chosen by the typeclass, and last it asks the main
 * screen to refresh.
 */
package com.prividor.qq.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.ui.MainActivity;
import com.prividor.qq.utils.SharedPreferencesUtil;

/**
 * Receives a pushed article (broadcast ConstUtil.UMENG_SERVER_MESSAGE_RECEIVER; one String extra
 * per publicwelfare column, named as in PublicWelfareDao), stores it unread and raises the red
 * point of its typeclass; an open main screen shows it at once.
 */
public class ServerMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any extra missing from the intent gives null for that field; nothing here checks for
        // required extras.
        PublicWelfareEntity entity = new PublicWelfareEntity();
        entity.setUserid(intent.getStringExtra(PublicWelfareDao.USERID));
        entity.setId(intent.getStringExtra(PublicWelfareDao.ID));
        entity.setPublicwelfareid(intent.getStringExtra(PublicWelfareDao.PUBLICWELFAREID));
        entity.setTitle(intent.getStringExtra(PublicWelfareDao.TITLE));
        entity.setTime(intent.getStringExtra(PublicWelfareDao.TIME));
        entity.setTitleimg(intent.getStringExtra(PublicWelfareDao.TITLEIMG));
        entity.setDescribe(intent.getStringExtra(PublicWelfareDao.DESCRIBE));
        entity.setContenturl(intent.getStringExtra(PublicWelfareDao.CONTENTUR));
        entity.setPublicwelfarename(intent.getStringExtra(PublicWelfareDao.PUBLICWELFARENAME));
        entity.setPublicwelfareimg(intent.getStringExtra(PublicWelfareDao.PUBLICWELFAREIMG));
        entity.setTypeclass(intent.getStringExtra(PublicWelfareDao.TYPECLASS));
        entity.setType(intent.getStringExtra(PublicWelfareDao.TYPE));
        entity.setAdduserid(intent.getStringExtra(PublicWelfareDao.ADDUSERID));
        // the lists sort and show datetime as epoch milliseconds: the time it arrived
        entity.setDatetime(String.valueOf(System.currentTimeMillis()));
        // Every pushed item starts out unread, as the string "0".
        entity.setIsread("0");
        new PublicWelfareDao(context).savePublicWelfareEntity(entity);

        // Typeclass "0" to "4" each select their own red-point key; for example "2" selects
        // ISSHOWREDPOINTQXM. Any other value, including a missing one, leaves key null: the item
        // is still saved, but no flag is raised.
        String key = null;
        // The constant comes first in equals, so a null typeclass yields false instead of a
        // NullPointerException.
        if ("0".equals(entity.getTypeclass())) {
            key = SharedPreferencesUtil.name.ISSHOWREDPOINT;
        } else if ("1".equals(entity.getTypeclass())) {
            key = SharedPreferencesUtil.name.ISSHOWREDPOINTSCHOLL;
        } else if ("2".equals(entity.getTypeclass())) {
            key = SharedPreferencesUtil.name.ISSHOWREDPOINTQXM;
        } else if ("3".equals(entity.getTypeclass())) {
            key = SharedPreferencesUtil.name.ISSHOWREDPOINTQZL;
        } else if ("4".equals(entity.getTypeclass())) {
            key = SharedPreferencesUtil.name.ISSHOWREDPOINTQZJ;
        }
        if (key != null) {
            SharedPreferencesUtil.saveObject(context, key, "1");
        }
        // Runs for every received item, even when no red-point flag was set.
        MainActivity.refreshConversationList();
    }
}
