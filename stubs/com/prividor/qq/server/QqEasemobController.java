// Stands in for the backend's QqEasemobController: cities, schools and subjects for class groups,
// the groups it makes on the chat service (com.easemob.chat.ChatStore) with their duties and work
// info, the phone book check, reports and the version check.
package com.prividor.qq.server;

import com.easemob.chat.ChatStore;
import com.easemob.util.HanziToPinyin;
import com.prividor.qq.dto.QqGroupUserDTO;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqGroupInfo;
import com.prividor.qq.entity.QqSchoolInfo;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.entity.QqUserInfoDTO;
import com.prividor.qq.entity.SysCodelist;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QqEasemobController extends Controller {

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "getCityInfoList":
                return getCityInfoList(s);
            case "getSchoolListByCityAndType":
                return getSchoolListByCityAndType(p, s);
            case "applyCreateSchool":
                return applyCreateSchool(p, s);
            case "getOtherCreateInfo":
                return getOtherCreateInfo(p, s);
            case "getSubjectList":
            case "getAllSubject":
                return subjects(s);
            case "saveQqGroupInfo":
                return saveQqGroupInfo(p, s);
            case "getAllGeneralGroup":
                return getAllGeneralGroup(p, s);
            case "getClazzAndOfficeGroup":
                return getClazzAndOfficeGroup(p, s);
            case "getDutyHomeworkGroup":
                return getDutyHomeworkGroup(p, s);
            case "getGroupIdForPushInfo":
                return getGroupIdForPushInfo(p, s);
            case "getQqGroupUserDTOListByEasegroupid":
                return getGroupUsers(p, s);
            case "getDutyInGroup":
                return getDutyInGroup(p, s);
            case "setUserDuty":
                return setUserDuty(p, s);
            case "deleteDutyInGroup":
                return deleteDutyInGroup(p, s);
            case "getQqGroupInfo":
                return getQqGroupInfo(p, s);
            case "changeWorkGroupInfo":
                return changeWorkGroupInfo(p, s);
            case "changeGroupOwner":
                return changeGroupOwner(p, s);
            case "changeGroupName":
                return changeGroupName(p, s);
            case "addMembersForHomeworkGroup":
                return addMembersForHomeworkGroup(p, s);
            case "deleteMembersForHomeworkGroup":
                return deleteMembersForHomeworkGroup(p, s);
            case "dissolveGroup":
                return dissolveGroup(p, s);
            case "queryRegistMemeberByPhone":
                return queryRegistMemeberByPhone(p, s);
            case "saveAccusationInfo":
                return saveAccusationInfo(p, s);
            case "checkNewVersion":
                return checkNewVersion(p, s);
            default:
                return null;
        }
    }

    // ---- data for creating a class group ----

    private GroupResponse getCityInfoList(Store s) {
        GroupResponse r = new GroupResponse();
        List<SysCodelist> hot = new ArrayList<SysCodelist>();
        for (SysCodelist c : s.seed.cities) {
            if (s.seed.hotCities.contains(c.getCodevalue())) {
                hot.add(c);
            }
        }
        r.setAllCity(s.seed.cities);
        r.setHotCity(hot);
        r.setSchoolType(s.seed.schoolTypes);
        return ok(r);
    }

    /** city + schooltype -> schoolList. */
    private GroupResponse getSchoolListByCityAndType(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        List<QqSchoolInfo> list = new ArrayList<QqSchoolInfo>();
        Map<String, List<QqSchoolInfo>> byType = s.seed.schools.get(p.get("city"));
        if (byType != null && byType.get(p.get("schooltype")) != null) {
            list.addAll(byType.get(p.get("schooltype")));
        }
        r.setSchoolList(list);
        return ok(r);
    }

    /** qqSchoolInfo.*: kept as an application for a school the list lacks. */
    private GroupResponse applyCreateSchool(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Map<String, String> a = p.withPrefix("qqSchoolInfo");
        String name = p.get("qqSchoolInfo.schoolname");
        if (name == null || p.get("qqSchoolInfo.city") == null || p.get("qqSchoolInfo.schooltype") == null) {
            return fail(r, "请填写学校名称");
        }
        Map<String, List<QqSchoolInfo>> byType = s.seed.schools.get(p.get("qqSchoolInfo.city"));
        if (byType != null && byType.get(p.get("qqSchoolInfo.schooltype")) != null) {
            for (QqSchoolInfo school : byType.get(p.get("qqSchoolInfo.schooltype"))) {
                if (school.getSchoolname().equals(name)) {
                    return fail(r, "该学校已存在");
                }
            }
        }
        for (Map<String, String> earlier : s.schoolApplications) {
            if (name.equals(earlier.get("schoolname")) && a.get("city").equals(earlier.get("city"))) {
                return fail(r, "该学校已申请");
            }
        }
        a.put("schoolname", name);
        s.schoolApplications.add(a);
        r.setOpmessage("申请已提交");
        return ok(r);
    }

    /** schooltype -> grade (of that school type), classType, subject. */
    private GroupResponse getOtherCreateInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        List<SysCodelist> grades = s.seed.grades.get(p.get("schooltype"));
        r.setGrade(grades == null ? new ArrayList<SysCodelist>() : grades);
        r.setClassType(s.seed.classTypes);
        r.setSubject(s.seed.subjects);
        return ok(r);
    }

    private GroupResponse subjects(Store s) {
        GroupResponse r = new GroupResponse();
        r.setSubject(s.seed.subjects);
        return ok(r);
    }

    // ---- making and listing groups ----

    /**
     * qqGroupInfo.type "1" class (school, grade, clazz, duty = the creator's subject,
     * schoolid), "2" work (groupname, ownername, duty, owneremail), "3" friend (groupname);
     * qqGroupInfo.userid is the creator, members the chat names joined by commas. The group is
     * made on the chat service with the MainActivity.DESC_* description of its type.
     */
    private GroupResponse saveQqGroupInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String type = p.get("qqGroupInfo.type");
        QqUserInfo creator = s.user(p.get("qqGroupInfo.userid"));
        if (creator == null) {
            return fail(r, "用户不存在");
        }
        Store.GroupRec g = new Store.GroupRec();
        g.type = type;
        g.owner = creator.getPhonenum();
        String description;
        if ("1".equals(type)) {
            g.school = p.get("qqGroupInfo.school");
            g.schoolid = p.get("qqGroupInfo.schoolid");
            g.grade = p.get("qqGroupInfo.grade");
            g.clazz = p.get("qqGroupInfo.clazz");
            QqSchoolInfo school = s.school(g.schoolid);
            String grade = Store.codename(s.seed.grades.get(g.school), g.grade);
            String clazz = Store.codename(s.seed.classTypes, g.clazz);
            String subject = p.get("qqGroupInfo.duty");
            if (school == null || grade == null || clazz == null || subject == null) {
                return fail(r, "班级信息不完整");
            }
            for (Store.GroupRec other : s.groups.values()) {
                if ("1".equals(other.type) && g.schoolid.equals(other.schoolid) && g.grade.equals(other.grade)
                        && g.clazz.equals(other.clazz) && s.liveGroup(other.easemobid) != null) {
                    return fail(r, "该班级群已存在，请让群成员邀请您加入");
                }
            }
            g.name = school.getSchoolname() + grade + clazz;
            description = MainActivity.DESC_CLASS;
        } else if ("2".equals(type)) {
            g.name = p.get("qqGroupInfo.groupname");
            g.ownername = p.get("qqGroupInfo.ownername");
            g.duty = p.get("qqGroupInfo.duty");
            g.owneremail = p.get("qqGroupInfo.owneremail");
            if (g.name == null) {
                return fail(r, "群名称不能为空");
            }
            description = MainActivity.DESC_WORK;
        } else if ("3".equals(type)) {
            g.name = p.get("qqGroupInfo.groupname");
            if (g.name == null) {
                return fail(r, "群名称不能为空");
            }
            description = MainActivity.DESC_FIREND;
        } else {
            return fail(r, "群类型不正确");
        }
        Set<String> members = new LinkedHashSet<String>(p.list("members"));
        members.remove(g.owner);
        g.easemobid = ChatStore.createGroup(g.name, description, g.owner, new ArrayList<String>(members), true);
        g.id = s.newId();
        s.groups.put(g.easemobid, g);
        if ("1".equals(type)) {
            s.duties.put(Store.dutyKey(g.easemobid, creator.getUserid()), p.get("qqGroupInfo.duty"));
        }
        r.setUserIdentity(s.userIdentity(creator));
        r.setOpmessage("创建成功");
        return ok(r);
    }

    private static QqGroupEasemob row(Store s, Store.GroupRec g, QqUserInfo u) {
        QqGroupEasemob e = new QqGroupEasemob();
        e.setID(g.id);
        e.setGroupid(g.id);
        e.setEasemobid(g.easemobid);
        e.setGroupname(g.name);
        e.setGrouptype(g.type);
        e.setDuty("1".equals(g.type) ? s.duty(g.easemobid, u.getUserid()) : g.duty);
        return e;
    }

    private static List<QqGroupEasemob> rows(Store s, QqUserInfo u, List<Store.GroupRec> groups) {
        List<QqGroupEasemob> list = new ArrayList<QqGroupEasemob>();
        for (Store.GroupRec g : groups) {
            list.add(row(s, g, u));
        }
        return list;
    }

    /** processor.currentUserId -> generalAndPersonalG: his class, work and friend groups. */
    private GroupResponse getAllGeneralGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        r.setGeneralAndPersonalG(rows(s, u, s.groupsOf(u, "1", "2", "3")));
        return ok(r);
    }

    /** processor.currentUserId -> clazzAndOfficeG (his class and work groups) and nowdate. */
    private GroupResponse getClazzAndOfficeGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        r.setClazzAndOfficeG(rows(s, u, s.groupsOf(u, "1", "2")));
        r.setNowdate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return ok(r);
    }

    /** processor.currentUserId -> homeworkGroup: the class groups where he teaches (duty = subject). */
    private GroupResponse getDutyHomeworkGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        List<Store.GroupRec> teaching = new ArrayList<Store.GroupRec>();
        for (Store.GroupRec g : s.groupsOf(u, "1")) {
            if (s.duty(g.easemobid, u.getUserid()) != null) {
                teaching.add(g);
            }
        }
        r.setHomeworkGroup(rows(s, u, teaching));
        r.setNowdate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return ok(r);
    }

    /**
     * processor.currentUserId -> groupidList: the ids of his own three record groups on the chat
     * service, in the order LEAVEHOMEWORKID (composing), HOMEWORKRECORDID, NOTICERECORDID. They are
     * made on first call (description MainActivity.DESC_CLASS_HOMEWORK, he is the only member) and
     * made again if gone.
     */
    private GroupResponse getGroupIdForPushInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        String[] names = {"留作业", "作业记录", "通知记录"};
        String[] ids = s.pushGroups.get(u.getUserid());
        if (ids == null) {
            ids = new String[names.length];
            s.pushGroups.put(u.getUserid(), ids);
        }
        for (int i = 0; i < names.length; i++) {
            if (ids[i] == null || !ChatStore.membersOf(ids[i]).contains(u.getPhonenum())) {
                ids[i] = ChatStore.createGroup(names[i], MainActivity.DESC_CLASS_HOMEWORK, u.getPhonenum(),
                        new ArrayList<String>(), false);
                Store.GroupRec g = new Store.GroupRec();
                g.id = s.newId();
                g.easemobid = ids[i];
                g.type = "4";
                g.name = names[i];
                g.owner = u.getPhonenum();
                s.groups.put(g.easemobid, g);
            }
        }
        r.setGroupidList(new ArrayList<String>(Arrays.asList(ids)));
        return ok(r);
    }

    /** easegroupid -> qqGroupUserDTOList: each member's chat name, nickname and avatar. */
    private GroupResponse getGroupUsers(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String groupId = p.get("easegroupid");
        List<QqGroupUserDTO> list = new ArrayList<QqGroupUserDTO>();
        if (groupId != null) {
            for (String member : ChatStore.membersOf(groupId)) {
                QqUserInfo u = s.userByPhone(member);
                QqGroupUserDTO d = new QqGroupUserDTO();
                d.setUsername(member);
                d.setEasegroupid(groupId);
                d.setNick(u == null ? member : u.getNickname());
                d.setAvatar(u == null ? null : u.getHeadimg());
                list.add(d);
            }
        }
        r.setQqGroupUserDTOList(list);
        return ok(r);
    }

    // ---- duties in class groups ----

    /** processor.currentUserId + easemobid -> duty: the subject he teaches there (none: null). */
    private GroupResponse getDutyInGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        r.setDuty(s.duty(p.get("easemobid"), u.getUserid()));
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    /** qqGroupAdmin.userid, .permissiontype (the subject's name), .groupid (the chat group id). */
    private GroupResponse setUserDuty(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("qqGroupAdmin.userid"));
        Store.GroupRec g = s.liveGroup(p.get("qqGroupAdmin.groupid"));
        String subject = p.get("qqGroupAdmin.permissiontype");
        if (g == null || !"1".equals(g.type) || !s.isMember(g, u) || subject == null) {
            return fail(r, "设置失败");
        }
        s.duties.put(Store.dutyKey(g.easemobid, u.getUserid()), subject);
        r.setDuty(subject);
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    /** processor.currentUserId + easemobid: he no longer teaches there; answers his userIdentity. */
    private GroupResponse deleteDutyInGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        if (u == null) {
            return fail(r, "用户不存在");
        }
        s.duties.remove(Store.dutyKey(p.get("easemobid"), u.getUserid()));
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    // ---- changing groups ----

    /** easemobid -> qqGroupInfo: a work group's owner name, duty and email. */
    private GroupResponse getQqGroupInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Store.GroupRec g = s.liveGroup(p.get("easemobid"));
        if (g == null) {
            return fail(r, "群组不存在");
        }
        QqGroupInfo info = new QqGroupInfo();
        info.setOwnername(g.ownername);
        info.setDuty(g.duty);
        info.setOwneremail(g.owneremail);
        r.setQqGroupInfo(info);
        return ok(r);
    }

    /** groupid + whichever of qqGroupInfo.duty / .owneremail / .ownername is sent. */
    private GroupResponse changeWorkGroupInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Store.GroupRec g = s.liveGroup(p.get("groupid"));
        if (g == null || !"2".equals(g.type)) {
            return fail(r, "群组不存在");
        }
        if (p.raw("qqGroupInfo.duty") != null) {
            g.duty = p.get("qqGroupInfo.duty");
        }
        if (p.raw("qqGroupInfo.owneremail") != null) {
            g.owneremail = p.get("qqGroupInfo.owneremail");
        }
        if (p.raw("qqGroupInfo.ownername") != null) {
            g.ownername = p.get("qqGroupInfo.ownername");
        }
        return ok(r);
    }

    /** groupid + newowner (a member's chat name): the owner on the chat service changes. */
    private GroupResponse changeGroupOwner(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Store.GroupRec g = s.liveGroup(p.get("groupid"));
        String newOwner = p.get("newowner");
        if (g == null || newOwner == null || !ChatStore.membersOf(g.easemobid).contains(newOwner)) {
            return fail(r, "转让失败");
        }
        ChatStore.changeOwner(g.easemobid, newOwner);
        g.owner = newOwner;
        return ok(r);
    }

    /** groupid + groupname: renamed here and on the chat service. */
    private GroupResponse changeGroupName(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Store.GroupRec g = s.liveGroup(p.get("groupid"));
        String name = p.get("groupname");
        if (g == null || name == null) {
            return fail(r, "修改失败");
        }
        ChatStore.renameGroup(g.easemobid, name);
        g.name = name;
        return ok(r);
    }

    /**
     * processor.currentUserId (a member), clazzEasemobid (a class group), members (chat names). The
     * app adds them on the chat service itself right after this answer; the server checks the
     * request and answers.
     */
    private GroupResponse addMembersForHomeworkGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        Store.GroupRec g = s.liveGroup(p.get("clazzEasemobid"));
        if (g == null || !"1".equals(g.type) || !s.isMember(g, u) || p.list("members").isEmpty()) {
            return fail(r, "添加失败");
        }
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    /**
     * processor.currentUserId, clazzEasemobid, members (chat names; his own when he leaves): their
     * duties in the class go. The app removes them on the chat service itself right after this
     * answer. Answers the caller's userIdentity as it is without the duties removed.
     */
    private GroupResponse deleteMembersForHomeworkGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        Store.GroupRec g = s.liveGroup(p.get("clazzEasemobid"));
        if (g == null || !s.isMember(g, u)) {
            return fail(r, "删除失败");
        }
        for (String member : p.list("members")) {
            QqUserInfo m = s.userByPhone(member);
            if (m != null) {
                s.duties.remove(Store.dutyKey(g.easemobid, m.getUserid()));
            }
        }
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    /**
     * processor.currentUserId (the owner) + easemobid: the class group is closed here and its
     * duties go; the app then destroys it on the chat service itself.
     */
    private GroupResponse dissolveGroup(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        QqUserInfo u = s.user(p.get("processor.currentUserId"));
        Store.GroupRec g = s.liveGroup(p.get("easemobid"));
        if (g == null || u == null || !u.getPhonenum().equals(g.owner)) {
            return fail(r, "只有群主可以解散群");
        }
        g.dissolved = true;
        Iterator<String> it = s.duties.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().startsWith(Store.dutyKey(g.easemobid, ""))) {
                it.remove();
            }
        }
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }

    // ---- others ----

    /**
     * firendphone and firendname: a batch of phone book entries, each joined by commas ->
     * qqUserInfoDTOList: those whose phone is registered, under the phone book's name.
     */
    private GroupResponse queryRegistMemeberByPhone(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String phones = p.raw("firendphone");
        String names = p.raw("firendname");
        String[] phoneList = phones == null ? new String[0] : phones.split(",", -1);
        String[] nameList = names == null ? new String[0] : names.split(",", -1);
        List<QqUserInfoDTO> found = new ArrayList<QqUserInfoDTO>();
        Set<String> seen = new LinkedHashSet<String>();
        for (int i = 0; i < phoneList.length; i++) {
            String phone = phoneList[i].replaceAll("[^0-9]", "");
            if (phone.startsWith("86") && phone.length() == 13) {
                phone = phone.substring(2);
            }
            QqUserInfo u = s.userByPhone(phone);
            if (u == null || !seen.add(phone)) {
                continue;
            }
            String name = i < nameList.length && nameList[i].trim().length() > 0 ? nameList[i].trim() : u.getNickname();
            QqUserInfoDTO d = new QqUserInfoDTO();
            d.setNickname(name);
            d.setPhonenum(u.getPhonenum());
            d.setFirstletter(firstLetter(name));
            found.add(d);
        }
        r.setQqUserInfoDTOList(found);
        return ok(r);
    }

    private static String firstLetter(String name) {
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
        String letter = tokens == null || tokens.isEmpty() || tokens.get(0).target == null
                || tokens.get(0).target.isEmpty() ? name : tokens.get(0).target;
        char c = Character.toUpperCase(letter.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** qqAccusationInfo.userid, .businessid, .name, .type ("1" user, "2" group), .accusationreason. */
    private GroupResponse saveAccusationInfo(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        Map<String, String> a = p.withPrefix("qqAccusationInfo");
        if (s.user(a.get("userid")) == null || p.get("qqAccusationInfo.businessid") == null) {
            return fail(r, "举报失败");
        }
        a.put("ctime", Store.now());
        s.accusations.add(a);
        r.setOpmessage("举报成功");
        return ok(r);
    }

    /** versioncode (the app's) -> newversion: whether the seed's version is newer. */
    private GroupResponse checkNewVersion(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        boolean newer = s.seed.version.versioncode > p.integer("versioncode", 0);
        r.setNewversion(newer);
        r.setOpmessage(newer ? "发现新版本 " + s.seed.version.versionname : "已是最新版本");
        return ok(r);
    }
}
