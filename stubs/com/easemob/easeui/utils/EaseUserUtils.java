// Stands in for the EaseUI kit's EaseUserUtils (not available here): a user's nick and avatar,
// looked up in the group's member table (robots, DemoDBManager.getRobotList) when a group id is
// given, else (or when not found there) in DemoHelper's contact list.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.domain.RobotUser;
import com.prividor.qq.utils.UILUtil;

import java.util.Map;

public class EaseUserUtils {

    /** The user as known in the group (groupId may be null) or the contacts; a bare user when unknown. */
    public static EaseUser getUserInfo(String username, String groupId) {
        EaseUser user = null;
        if (groupId != null) {
            Map<String, RobotUser> members = DemoDBManager.getInstance().getRobotList().get(groupId);
            if (members != null) {
                user = members.get(username);
            }
        }
        if (user == null) {
            user = DemoHelper.getInstance().getContactList().get(username);
        }
        return user != null ? user : new EaseUser(username);
    }

    /** Shows the nick, or the user name when there is none. */
    public static void setUserNick(String username, TextView textView, String groupId) {
        if (textView == null) {
            return;
        }
        EaseUser user = getUserInfo(username, groupId);
        textView.setText(TextUtils.isEmpty(user.getNick()) ? username : user.getNick());
    }

    /** Shows the avatar picture (the default avatar when the user has none). */
    public static void setUserAvatar(Context context, String username, ImageView imageView, String groupId) {
        if (imageView == null || !ImageLoader.getInstance().isInited()) {
            return;
        }
        String avatar = getUserInfo(username, groupId).getAvatar();
        UILUtil.displayImage(TextUtils.isEmpty(avatar) ? null : avatar, imageView);
    }
}
