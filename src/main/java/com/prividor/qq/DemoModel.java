/*
 * Passes the do-not-disturb group and user id lists straight to the DemoDBManager singleton; it
 * keeps no state, so each getter returns whatever that manager gives at the time.
 */
package com.prividor.qq;

import com.prividor.qq.db.DemoDBManager;

import java.util.List;

/**
 * 免打扰的群组和用户
 */
public class DemoModel {

    public void setDisabledGroups(List<String> groups) {
        DemoDBManager.getInstance().setDisabledGroups(groups);
    }

    public List<String> getDisabledGroups() {
        return DemoDBManager.getInstance().getDisabledGroups();
    }

    public void setDisabledIds(List<String> ids) {
        DemoDBManager.getInstance().setDisabledIds(ids);
    }

    public List<String> getDisabledIds() {
        return DemoDBManager.getInstance().getDisabledIds();
    }
}
