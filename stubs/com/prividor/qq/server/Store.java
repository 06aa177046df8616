// Stands in for the backend's database: the data every controller of the replacement server reads
// and writes, kept in memory and seeded from seed.json.
package com.prividor.qq.server;

import com.easemob.chat.ChatStore;
import com.google.gson.Gson;
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.entity.ExtraSysListDTO;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.entity.QqEducircleComment;
import com.prividor.qq.entity.QqEducirclePicattach;
import com.prividor.qq.entity.QqEducirclePrasie;
import com.prividor.qq.entity.QqSchoolInfo;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.entity.SysCodelist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The server's data. Controllers run one at a time under {@link #LOCK}. */
public final class Store {

    public static final Object LOCK = new Object();

    private static Store instance;

    /** The seed data file's content. */
    public static final class Seed {
        public List<SysCodelist> cities;
        public List<String> hotCities;
        public List<SysCodelist> schoolTypes;
        public Map<String, Map<String, List<QqSchoolInfo>>> schools;
        public Map<String, List<SysCodelist>> grades;
        public List<SysCodelist> classTypes;
        public List<SysCodelist> subjects;
        public Map<String, List<EsSpcNewsType>> publicAccounts;
        public List<QqEduPlatform> platforms;
        public List<QqEduResources> resources;
        public List<ExtraSysListDTO> workApps;
        public Version version;
    }

    public static final class Version {
        public int versioncode;
        public String versionname;
    }

    /** A group the server made; its members live in ChatStore. */
    static final class GroupRec {
        String id;
        String easemobid;
        String type;          // "1" class, "2" work, "3" friend, "4" a user's homework/notice group
        String name;
        String owner;         // chat name (phone)
        String ownername;
        String duty;
        String owneremail;
        String school;
        String schoolid;
        String grade;
        String clazz;
        boolean dissolved;
    }

    static final class Post {
        String id;
        String userid;
        String content;
        String ctime;
        final List<QqEducirclePicattach> attachList = new ArrayList<QqEducirclePicattach>();
        final List<QqEducirclePrasie> prasieList = new ArrayList<QqEducirclePrasie>();
        final List<QqEducircleComment> commentList = new ArrayList<QqEducircleComment>();
    }

    static final class Upload {
        byte[] data;
        String contentType;
    }

    final Seed seed;
    final String baseUrl;
    private long nextId = 10000;
    private final Random random = new Random();

    final Map<String, QqUserInfo> users = new LinkedHashMap<String, QqUserInfo>();   // by userid
    final Map<String, String> passwords = new HashMap<String, String>();              // userid -> password
    final Map<String, String> registerCodes = new HashMap<String, String>();          // phone -> code
    final Map<String, String> resetCodes = new HashMap<String, String>();             // phone -> code
    final Set<String> resetChecked = new HashSet<String>();                           // phones that passed the reset code
    final Map<String, QqUserFriend> friends = new LinkedHashMap<String, QqUserFriend>(); // userid|phonenum
    final Map<String, GroupRec> groups = new LinkedHashMap<String, GroupRec>();       // by easemobid
    final Map<String, String> duties = new LinkedHashMap<String, String>();           // easemobid|userid -> subject
    final Map<String, String[]> pushGroups = new HashMap<String, String[]>();         // userid -> leave, homework, notice
    final List<Map<String, String>> schoolApplications = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> accusations = new ArrayList<Map<String, String>>();
    final List<EsSpcNewsCollection> collections = new ArrayList<EsSpcNewsCollection>();
    final Map<String, String> collectionOwners = new HashMap<String, String>();       // collection id -> userid
    final List<Post> posts = new ArrayList<Post>();
    final Map<String, Upload> uploads = new HashMap<String, Upload>();

    private Store(String baseUrl) {
        this.baseUrl = baseUrl;
        String json = readSeed().replace("{base}", baseUrl);
        seed = new Gson().fromJson(json, Seed.class);
    }

    static synchronized Store init(String baseUrl) {
        if (instance == null) {
            instance = new Store(baseUrl);
        }
        return instance;
    }

    /** The running server's data (tests read it to check what the app sent). */
    public static Store get() {
        return instance;
    }

    private static String readSeed() {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        try {
            byte[] bytes = StubServer.readAll(in);
            in.close();
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String newCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- users ----

    QqUserInfo user(String userid) {
        return userid == null ? null : users.get(userid);
    }

    /** The user whose phone (his chat name) or account this is. */
    public QqUserInfo userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        synchronized (LOCK) {
            for (QqUserInfo u : users.values()) {
                if (phone.equals(u.getPhonenum()) || phone.equals(u.getAccount())) {
                    return u;
                }
            }
        }
        return null;
    }

    /** A copy to send: never the password. */
    static QqUserInfo publicCopy(QqUserInfo u) {
        QqUserInfo c = new QqUserInfo();
        c.setUserid(u.getUserid());
        c.setAccount(u.getAccount());
        c.setUsername(u.getUsername());
        c.setNickname(u.getNickname());
        c.setPhonenum(u.getPhonenum());
        c.setHeadimg(u.getHeadimg());
        return c;
    }

    // ---- groups ----

    /** A group the server made that is neither dissolved nor destroyed on the chat side. */
    GroupRec liveGroup(String easemobid) {
        GroupRec g = easemobid == null ? null : groups.get(easemobid);
        if (g == null || g.dissolved || ChatStore.membersOf(easemobid).isEmpty()) {
            return null;
        }
        return g;
    }

    boolean isMember(GroupRec g, QqUserInfo u) {
        return g != null && u != null && ChatStore.membersOf(g.easemobid).contains(u.getPhonenum());
    }

    /** The live groups of these types that the user is a member of, oldest first. */
    List<GroupRec> groupsOf(QqUserInfo u, String... types) {
        List<GroupRec> result = new ArrayList<GroupRec>();
        if (u == null) {
            return result;
        }
        Set<String> mine = new HashSet<String>(ChatStore.groupIdsOf(u.getPhonenum()));
        for (GroupRec g : groups.values()) {
            if (!mine.contains(g.easemobid) || liveGroup(g.easemobid) == null) {
                continue;
            }
            for (String t : types) {
                if (t.equals(g.type)) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /** The key of a member's duty in a group in {@link #duties}. */
    static String dutyKey(String easemobid, String userid) {
        return easemobid + "|" + userid;
    }

    String duty(String easemobid, String userid) {
        return duties.get(dutyKey(easemobid, userid));
    }

    /** "1" while the user teaches a subject in a class group he is still in, else "0". */
    String userIdentity(QqUserInfo u) {
        for (GroupRec g : groupsOf(u, "1")) {
            if (duty(g.easemobid, u.getUserid()) != null) {
                return "1";
            }
        }
        return "0";
    }

    // ---- seed look-ups ----

    static String codename(List<SysCodelist> list, String codevalue) {
        if (list != null) {
            for (SysCodelist c : list) {
                if (c.getCodevalue().equals(codevalue)) {
                    return c.getCodename();
                }
            }
        }
        return null;
    }

    QqSchoolInfo school(String id) {
        for (Map<String, List<QqSchoolInfo>> byType : seed.schools.values()) {
            for (List<QqSchoolInfo> list : byType.values()) {
                for (QqSchoolInfo s : list) {
                    if (s.getId().equals(id)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /** The reports saved so far (fields as the app sent them, without the key prefix). */
    public List<Map<String, String>> accusations() {
        synchronized (LOCK) {
            return new ArrayList<Map<String, String>>(accusations);
        }
    }
}
