// Stands in for the backend's QqUserInfoController: registration, password reset, user search and
// the remarks a user keeps on other users (QqUserFriend).
package com.prividor.qq.server;

import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.http.response.GroupResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class QqUserInfoController extends Controller {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern PASSWORD = Pattern.compile("[a-zA-Z0-9]{6,20}");

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "valiBeforeReg":
                return valiBeforeReg(p, s);
            case "register":
                return register(p, s);
            case "getPasswordVerificationCode":
                return getPasswordVerificationCode(p, s);
            case "checkvericode":
                return checkvericode(p, s);
            case "resetPassword":
                return resetPassword(p, s);
            case "queryUserList":
                return queryUserList(p, s);
            case "queryQqUserFriendByUseridFirendphonenum":
                return queryFriend(p, s);
            case "updataQqUserFriendByUseridFirendphonenum":
                return updateFriend(p, s);
            default:
                return null;
        }
    }

    /** phonenum -> a new registration code in vericode (there is no SMS); refused for a registered phone. */
    private EsMyResponse valiBeforeReg(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        String phone = p.get("phonenum");
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return fail(r, "手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            return fail(r, "手机号已被注册");
        }
        String code = s.newCode();
        s.registerCodes.put(phone, code);
        r.setVericode(code);
        return ok(r);
    }

    private EsMyResponse register(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        String phone = p.get("qqUserInfo.phonenum");
        String password = p.raw("qqUserInfo.password");
        String nickname = p.get("qqUserInfo.nickname");
        String code = p.get("qqUserInfo.vericode");
        if (phone == null || s.userByPhone(phone) != null) {
            return fail(r, "手机号已被注册");
        }
        if (code == null || !code.equals(s.registerCodes.get(phone))) {
            return fail(r, "验证码错误");
        }
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return fail(r, "密码格式不正确");
        }
        if (nickname == null) {
            return fail(r, "昵称不能为空");
        }
        s.registerCodes.remove(phone);
        QqUserInfo u = new QqUserInfo();
        u.setUserid(s.newId());
        String account = p.get("qqUserInfo.account");
        u.setAccount(account == null ? phone : account);
        u.setUsername(phone);
        u.setPhonenum(phone);
        u.setNickname(nickname);
        s.users.put(u.getUserid(), u);
        s.passwords.put(u.getUserid(), password);
        r.setQqUserInfo(Store.publicCopy(u));
        return ok(r);
    }

    /** phonenum of a registered user -> a reset code in vericode. */
    private EsMyResponse getPasswordVerificationCode(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        String phone = p.get("phonenum");
        if (s.userByPhone(phone) == null) {
            return fail(r, "该手机号未注册");
        }
        String code = s.newCode();
        s.resetCodes.put(phone, code);
        s.resetChecked.remove(phone);
        r.setVericode(code);
        return ok(r);
    }

    /** qqUserInfo.phonenum + qqUserInfo.vericode: the reset code; a right one allows resetPassword once. */
    private EsMyResponse checkvericode(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        String phone = p.get("qqUserInfo.phonenum");
        String code = p.get("qqUserInfo.vericode");
        if (phone == null || code == null || !code.equals(s.resetCodes.get(phone))) {
            return fail(r, "验证码错误");
        }
        s.resetCodes.remove(phone);
        s.resetChecked.add(phone);
        return ok(r);
    }

    private EsMyResponse resetPassword(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        String phone = p.get("qqUserInfo.phonenum");
        String password = p.raw("qqUserInfo.password");
        QqUserInfo u = s.userByPhone(phone);
        if (u == null || !s.resetChecked.contains(phone)) {
            return fail(r, "请先验证手机号");
        }
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return fail(r, "密码格式不正确");
        }
        s.resetChecked.remove(phone);
        s.passwords.put(u.getUserid(), password);
        return ok(r);
    }

    /** qqUserInfo.searchparam: a phone or account (exact) or part of a nickname. */
    private GroupResponse queryUserList(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String q = p.get("qqUserInfo.searchparam");
        List<QqUserInfo> found = new ArrayList<QqUserInfo>();
        if (q != null) {
            q = q.replace(" ", "");
            for (QqUserInfo u : s.users.values()) {
                if (q.equals(u.getPhonenum()) || q.equals(u.getAccount()) || u.getNickname().contains(q)) {
                    found.add(Store.publicCopy(u));
                }
            }
        }
        r.setUserinfolist(found);
        return ok(r);
    }

    /** qqUserFriend.userId + qqUserFriend.phonenum (the other user's chat name) -> his record, if any. */
    private GroupResponse queryFriend(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        r.setQqUserFriend(s.friends.get(p.get("qqUserFriend.userId") + "|" + p.get("qqUserFriend.phonenum")));
        return ok(r);
    }

    /** Sets qqUserFriend.comment (the remark) on that record, making it when the user has none yet. */
    private GroupResponse updateFriend(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo me = s.user(p.get("qqUserFriend.userId"));
        QqUserInfo other = s.userByPhone(p.get("qqUserFriend.phonenum"));
        if (me == null || other == null) {
            return fail(r, "用户不存在");
        }
        String key = me.getUserid() + "|" + other.getPhonenum();
        QqUserFriend f = s.friends.get(key);
        if (f == null) {
            f = new QqUserFriend();
            f.setID(s.newId());
            f.setUserId(me.getUserid());
            f.setFriendId(other.getUserid());
            f.setPhonenum(other.getPhonenum());
            f.setIslookcircle("1");
            f.setIsmemo("0");
            f.setCtime(Store.now());
            s.friends.put(key, f);
        }
        f.setComment(p.raw("qqUserFriend.comment"));
        r.setQqUserFriend(f);
        return ok(r);
    }
}
