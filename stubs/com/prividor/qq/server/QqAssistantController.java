// Stands in for the backend's QqAssistantController: public accounts, news collections and the
// teaching platforms and resources.
package com.prividor.qq.server;

import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.GroupResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves seven methods from in-memory Store data: public accounts come from the seed map grouped
 * by typeclass, while platforms and resources are filtered by subject code and a name substring,
 * then paged. Collections live in the Store's list, with a separate id-to-owner map. Save and
 * delete update the list and the map together, and listing reads each owner from the map. A save
 * fails when s.user finds no user, the URL is blank, or that user already holds the URL. Listing
 * walks the list from its end, so the newest entries come first.
 */
final class QqAssistantController extends Controller {

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "queryEsSpcNewsTypeList":
                return queryEsSpcNewsTypeList(p, s);
            case "queryEsSpcNewsType":
                return queryEsSpcNewsType(p, s);
            case "saveNewsCollection":
                return saveNewsCollection(p, s);
            case "queryEsSpcNewsCollectionList":
                return queryEsSpcNewsCollectionList(p, s);
            case "deleteNewsCollection":
                return deleteNewsCollection(p, s);
            case "queryQqEduPlatforms":
                return queryQqEduPlatforms(p, s);
            case "queryQqEduResourcesList":
                return queryQqEduResourcesList(p, s);
            default:
                return null;
        }
    }

    /** esSpcNewsType.typeclass (optional) -> estNewsList: the public accounts of that class (all without it). */
    private GroupResponse queryEsSpcNewsTypeList(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String typeclass = p.get("esSpcNewsType.typeclass");
        List<EsSpcNewsType> list = new ArrayList<EsSpcNewsType>();
        for (String key : s.seed.publicAccounts.keySet()) {
            if (typeclass == null || typeclass.equals(key)) {
                list.addAll(s.seed.publicAccounts.get(key));
            }
        }
        r.setEstNewsList(list);
        return ok(r);
    }

    /** esSpcNewsType.typeid -> esSpcNewsTypenew: that account with its links. */
    private GroupResponse queryEsSpcNewsType(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String typeid = p.get("esSpcNewsType.typeid");
        for (List<EsSpcNewsType> list : s.seed.publicAccounts.values()) {
            for (EsSpcNewsType t : list) {
                if (t.getTypeid().equals(typeid)) {
                    r.setEsSpcNewsTypenew(t);
                    return ok(r);
                }
            }
        }
        return fail(r, "公众号不存在");
    }

    /** esSpcNewsCollection.userid, .title, .contenturl, .publicwelfarename, .publicwelfareimg. */
    private GroupResponse saveNewsCollection(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String userid = p.get("esSpcNewsCollection.userid");
        String url = p.get("esSpcNewsCollection.contenturl");
        if (s.user(userid) == null || url == null) {
            return fail(r, "收藏失败");
        }
        for (EsSpcNewsCollection c : s.collections) {
            if (userid.equals(s.collectionOwners.get(c.getId())) && url.equals(c.getContenturl())) {
                return fail(r, "已收藏");
            }
        }
        EsSpcNewsCollection c = new EsSpcNewsCollection();
        c.setId(s.newId());
        c.setTitle(p.get("esSpcNewsCollection.title"));
        c.setContenturl(url);
        c.setPublicwelfarename(p.get("esSpcNewsCollection.publicwelfarename"));
        c.setPublicwelfareimg(p.get("esSpcNewsCollection.publicwelfareimg"));
        s.collections.add(c);
        s.collectionOwners.put(c.getId(), userid);
        r.setOpmessage("收藏成功");
        return ok(r);
    }

    /** esSpcNewsCollection.userid + paging -> esSpcNewsCollectionList, newest first. */
    private GroupResponse queryEsSpcNewsCollectionList(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String userid = p.get("esSpcNewsCollection.userid");
        List<EsSpcNewsCollection> mine = new ArrayList<EsSpcNewsCollection>();
        for (int i = s.collections.size() - 1; i >= 0; i--) {
            EsSpcNewsCollection c = s.collections.get(i);
            if (userid != null && userid.equals(s.collectionOwners.get(c.getId()))) {
                mine.add(c);
            }
        }
        r.setEsSpcNewsCollectionList(page(mine, p));
        return ok(r);
    }

    /** esSpcNewsCollection.id: that collection goes. */
    private GroupResponse deleteNewsCollection(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String id = p.get("esSpcNewsCollection.id");
        for (int i = 0; i < s.collections.size(); i++) {
            if (s.collections.get(i).getId().equals(id)) {
                s.collections.remove(i);
                s.collectionOwners.remove(id);
                return ok(r);
            }
        }
        return fail(r, "收藏不存在");
    }

    /** qqEduPlatform.learnclass (a subject code), .learnname (part of the name, optional) + paging. */
    private GroupResponse queryQqEduPlatforms(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String subject = p.get("qqEduPlatform.learnclass");
        String name = p.get("qqEduPlatform.learnname");
        List<QqEduPlatform> found = new ArrayList<QqEduPlatform>();
        for (QqEduPlatform e : s.seed.platforms) {
            if ((subject == null || subject.equals(e.getLearnclass()))
                    && (name == null || e.getLearnname().contains(name))) {
                found.add(e);
            }
        }
        r.setQqEduPlatformList(page(found, p));
        return ok(r);
    }

    /** qqEduResources.educlass (a subject code), .eduname (part of the name, optional) + paging. */
    private GroupResponse queryQqEduResourcesList(Params p, Store s) {
        GroupResponse r = new GroupResponse();
        String subject = p.get("qqEduResources.educlass");
        String name = p.get("qqEduResources.eduname");
        List<QqEduResources> found = new ArrayList<QqEduResources>();
        for (QqEduResources e : s.seed.resources) {
            if ((subject == null || subject.equals(e.getEduclass()))
                    && (name == null || e.getEduname().contains(name))) {
                found.add(e);
            }
        }
        r.setQqEduResourcesList(page(found, p));
        return ok(r);
    }
}
