package com.prividor.qq.http;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.prividor.qq.AppTest;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.ui.MainActivity;
import com.prividor.qq.utils.Constants;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's http layer (DefaultHttpApiClient + CommonRequest) against the stub server. */
public class HttpClientTest extends AppTest {

    @Test
    public void registerThenLogin() {
        String phone = newPhone();
        QqUserInfo registered = register(phone, PASSWORD, "小明");

        EsMyResponse ok = call(Constants.Api.Http.QQ_LOGIN,
                params("qqUserInfo.account", phone, "qqUserInfo.password", PASSWORD), EsMyResponse.class);
        assertTrue(ok.getOpflag());
        assertEquals(registered.getUserid(), ok.getQqUserInfo().getUserid());
        assertEquals("小明", ok.getQqUserInfo().getNickname());
        assertEquals(phone, ok.getQqUserInfo().getPhonenum());

        EsMyResponse wrong = call(Constants.Api.Http.QQ_LOGIN,
                params("qqUserInfo.account", phone, "qqUserInfo.password", "wrong1"), EsMyResponse.class);
        assertFalse(wrong.getOpflag());
        assertEquals("账号或密码错误", wrong.getOpmessage());

        EsMyResponse again = call(Constants.Api.Http.QQ_GETVALCODE, params("phonenum", phone), EsMyResponse.class);
        assertFalse(again.getOpflag());
    }

    @Test
    public void registerNeedsTheCodeSentForThatPhone() {
        String phone = newPhone();
        EsMyResponse code = call(Constants.Api.Http.QQ_GETVALCODE, params("phonenum", phone), EsMyResponse.class);
        assertTrue(code.getOpflag());
        String wrongCode = code.getVericode().equals("111111") ? "222222" : "111111";

        EsMyResponse r = call(Constants.Api.Http.QQ_REGISTE, params("qqUserInfo.account", phone,
                "qqUserInfo.phonenum", phone, "qqUserInfo.password", PASSWORD, "qqUserInfo.nickname", "小红",
                "qqUserInfo.vericode", wrongCode), EsMyResponse.class);
        assertFalse(r.getOpflag());
        EsMyResponse login = call(Constants.Api.Http.QQ_LOGIN,
                params("qqUserInfo.account", phone, "qqUserInfo.password", PASSWORD), EsMyResponse.class);
        assertFalse(login.getOpflag());
    }

    @Test
    public void groupMadeByTheServerIsTheChatGroupTheAppSees() {
        QqUserInfo owner = newUser("老王");
        QqUserInfo member = newUser("小李");
        login(owner);

        GroupResponse saved = call(Constants.Api.Http.QQ_SAVEQQGROUPINFO, params("qqGroupInfo.type", "3",
                "qqGroupInfo.userid", owner.getUserid(), "qqGroupInfo.groupname", "周末羽毛球",
                "members", member.getPhonenum()), GroupResponse.class);
        assertTrue(saved.getOpflag());

        GroupResponse mine = call(Constants.Api.Http.QQ_GETALLGENERALGROUP,
                params("processor.currentUserId", member.getUserid()), GroupResponse.class);
        List<QqGroupEasemob> groups = mine.getGeneralAndPersonalG();
        assertEquals(1, groups.size());
        EMGroup group = EMGroupManager.getInstance().getGroup(groups.get(0).getEasemobid());
        assertEquals("周末羽毛球", group.getGroupName());
        assertEquals(MainActivity.DESC_FIREND, group.getDescription());
        assertEquals(owner.getPhonenum(), group.getOwner());
        assertEquals(Arrays.asList(owner.getPhonenum(), member.getPhonenum()), group.getMembers());
    }
}
