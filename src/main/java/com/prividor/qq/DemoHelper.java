/*
 * Process-wide singleton that keeps the chat contact list in step with the local database and
 * passes friend and group-member records through to DemoDBManager. getContactList fetches contact
 * names from the chat service and rewrites the database contact table only when those names or the
 * logged-in user changed since the last call. It caches the map read back from the database until
 * something clears it. resetContactList and sendChangeComment only drop that cached map, so the
 * next getContactList re-reads the database.
 */
package com.prividor.qq;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.dto.QqGroupUserDTO;
import com.prividor.qq.entity.QqUserFriend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DemoHelper {

    private static DemoHelper instance = null;

    public DemoModel demoModel = new DemoModel();

    private Map<String, EaseUser> contactList;

    /**
     * contact names last written to the db, and for which user
     */
    private List<String> savedContactNames;
    private String savedContactUser;

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 当前登录的聊天用户名(手机号)
     */
    public String getCurrentUsernName() {
        return EMChatManager.getInstance().getCurrentUser();
    }

    /**
     * 好友列表. The db's contact table follows the chat service's contact list: when the names
     * differ from what was saved last, the list is saved again and re-read.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        List<String> names = null;
        try {
            names = EMContactManager.getInstance().getContactUserNames();
        } catch (Exception e) {
            // On failure names stays null, so the database is left as it is and the cached or
            // stored list is returned.
            e.printStackTrace();
        }
        String user = getCurrentUsernName();
        // Null-aware comparison: a switch from a user to null, from null to a user, or between two
        // users clears the saved names and the map, so the new user's names are written even if
        // they match the old ones.
        if (user == null ? savedContactUser != null : !user.equals(savedContactUser)) {
            savedContactNames = null;
            contactList = null;
        }
        savedContactUser = user;
        // List.equals also compares order, so the same names returned in another order cause one
        // more save.
        if (names != null && !names.equals(savedContactNames)) {
            List<EaseUser> users = new ArrayList<EaseUser>();
            for (String name : names) {
                users.add(new EaseUser(name));
            }
            DemoDBManager.getInstance().saveContactList(users);
            // A copy, so later changes to the list the service returned do not alter the snapshot
            // compared on the next call.
            savedContactNames = new ArrayList<String>(names);
            contactList = null;
        }
        if (contactList == null) {
            contactList = DemoDBManager.getInstance().getContactList();
        }
        return contactList;
    }

    /**
     * 重新从数据库读取好友列表(备注变化后)
     */
    public synchronized void resetContactList() {
        contactList = null;
    }

    /**
     * The stored friend record; when none is stored yet, a record marked ismemo "0" (not yet
     * fetched from the server) and not saved.
     */
    public QqUserFriend getQqUserFriend(String userid, String phonenum) {
        QqUserFriend qqUserFriend = DemoDBManager.getInstance().getQqUserFriend(userid, phonenum);
        if (qqUserFriend == null) {
            qqUserFriend = new QqUserFriend();
            qqUserFriend.setUserId(userid);
            qqUserFriend.setPhonenum(phonenum);
            qqUserFriend.setIsmemo("0");
        }
        return qqUserFriend;
    }

    public void saveQqUserFriend(QqUserFriend qqUserFriend) {
        DemoDBManager.getInstance().saveQqUserFriend(qqUserFriend);
    }

    public static void updateQqUserFriend(QqUserFriend qqUserFriend) {
        DemoDBManager.getInstance().updateQqUserFriend(qqUserFriend);
    }

    /**
     * 好友备注已修改：各界面下次读取好友列表时显示新备注
     */
    public void sendChangeComment() {
        resetContactList();
    }

    /**
     * 保存群成员(替换该群原有成员)
     */
    public void deleteAndSaveNewRobotListQqGroupUserDTO(List<QqGroupUserDTO> qqGroupUserDTOList) {
        DemoDBManager.getInstance().deleteAndSaveNewRobotListQqGroupUserDTO(qqGroupUserDTOList);
    }
}
