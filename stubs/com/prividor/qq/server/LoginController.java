// Stands in for the backend's LoginController: account and password login.
package com.prividor.qq.server;

import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.EsMyResponse;

/**
 * Answers only getLoginFlagByAccountPas: it finds the user through userByPhone and matches the
 * untrimmed password against the stored one.
 */
final class LoginController extends Controller {

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "getLoginFlagByAccountPas":
                return login(p, s);
            default:
                return null;
        }
    }

    /** qqUserInfo.account (phone or account) and qqUserInfo.password -> qqUserInfo. */
    private EsMyResponse login(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        QqUserInfo u = s.userByPhone(p.get("qqUserInfo.account"));
        String password = p.raw("qqUserInfo.password");
        if (u == null || password == null || !password.equals(s.passwords.get(u.getUserid()))) {
            return fail(r, "账号或密码错误");
        }
        r.setQqUserInfo(Store.publicCopy(u));
        r.setUserIdentity(s.userIdentity(u));
        return ok(r);
    }
}
