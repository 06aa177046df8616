// Stands in for the backend's QqExternalController: the work web apps listed on the work tab.
package com.prividor.qq.server;

import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.GroupResponse;

final class QqExternalController extends Controller {

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "queryextweblist":
                GroupResponse r = new GroupResponse();
                r.setExtraSysListDTOList(s.seed.workApps);
                return ok(r);
            default:
                return null;
        }
    }
}
