/*
 * Holds the column names for the qquserfriend table that DbOpenHelper builds, and forwards each
 * friend read and write to the shared DemoDBManager instance. The constructor takes a context but
 * keeps nothing.
 */
package com.prividor.qq.db;

import android.content.Context;

import com.prividor.qq.entity.QqUserFriend;

import java.util.List;

public class QqUserFriendDao {
    public static final String TABLE_NAME = "qquserfriend";
    public static final String ID = "id";
    /**
     * Column names here are mixed case, as in userId; the create statement in DbOpenHelper uses
     * these same strings.
     */
    public static final String USERID = "userId";
    public static final String FRIENDID = "friendId";
    public static final String ISLOOKCIRCLE = "islookcircle";
    public static final String CTIME = "ctime";
    public static final String COMMENT = "comment";
    public static final String ISMEMO = "ismemo";
    public static final String PHONENUM = "phonenum";

    public QqUserFriendDao(Context context) {
    }

    public void saveQqUserFriendList(List<QqUserFriend> qqUserFriendList) {
        DemoDBManager.getInstance().saveQqUserFriendList(qqUserFriendList);
    }

    public void updateQqUserFriend(QqUserFriend qqUserFriend) {
        DemoDBManager.getInstance().updateQqUserFriend(qqUserFriend);
    }

    public List<QqUserFriend> getQqUserFriendList(String userid) {
        // Passes null as the phone number filter, where getQqUserFriend passes a real one to
        // narrow the query.
        return DemoDBManager.getInstance().getQqUserFriendList(userid, null);
    }

    /**
     * Returns only the first matching friend. Null comes back when the manager returns null or an
     * empty list.
     */
    public QqUserFriend getQqUserFriend(String userid, String phonenum) {
        List<QqUserFriend> qqUserFriends = DemoDBManager.getInstance().getQqUserFriendList(userid, phonenum);
        if (qqUserFriends != null) {
            if (qqUserFriends.size() > 0) {
                return qqUserFriends.get(0);
            }
        }
        return null;
    }

    public void saveQqUserFriend(QqUserFriend qqUserFriend) {
        DemoDBManager.getInstance().saveQqUserFriend(qqUserFriend);
    }

    /**
     * Synchronized on this DAO object, so deletes through the same instance do not overlap.
     */
    public synchronized void deleteQqUserFriend(String userid, String phonenum) {
        DemoDBManager.getInstance().deleteQqUserFriend(userid, phonenum);
    }
}
