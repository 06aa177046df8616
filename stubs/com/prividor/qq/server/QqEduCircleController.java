// Stands in for the backend's QqEduCircleController: the friends' circle (posts with pictures,
// likes, comments and replies).
package com.prividor.qq.server;

import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.entity.QqEducircleComment;
import com.prividor.qq.entity.QqEducirclePicattach;
import com.prividor.qq.entity.QqEducirclePrasie;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.response.EsMyResponse;

import java.util.ArrayList;

final class QqEduCircleController extends Controller {

    /** Posts per page of eduCircleList. */
    static final int PAGE = 10;

    @Override
    HttpApiResponse handle(String method, Params p, Store s) {
        switch (method) {
            case "eduCircleList":
                return eduCircleList(p, s);
            case "sendNewEduCircle":
                return sendNewEduCircle(p, s);
            case "addNewPraise":
                return addNewPraise(p, s);
            case "addNewComment":
                return addNewComment(p, s);
            default:
                return null;
        }
    }

    /**
     * status "start": the newest posts; status "up": the posts older than circleid. Every post is
     * open to all users (scope "1"). Answers snsUserNewsList, newest first.
     */
    private EsMyResponse eduCircleList(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        if (s.user(p.get("processor.currentUserId")) == null) {
            return fail(r, "用户不存在");
        }
        int from = s.posts.size() - 1;
        if ("up".equals(p.get("status"))) {
            from = -1;
            for (int i = s.posts.size() - 1; i >= 0; i--) {
                if (s.posts.get(i).id.equals(p.get("circleid"))) {
                    from = i - 1;
                    break;
                }
            }
        }
        ArrayList<QqEduCircleDTO> list = new ArrayList<QqEduCircleDTO>();
        for (int i = from; i >= 0 && list.size() < PAGE; i--) {
            list.add(dto(s, s.posts.get(i)));
        }
        r.setSnsUserNewsList(list);
        return ok(r);
    }

    /**
     * qqEducationCircle.userid, .content and attachList[i].imagepath (pictures
     * uploaded before through UIController/upload.json).
     */
    private EsMyResponse sendNewEduCircle(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        QqUserInfo u = s.user(p.get("qqEducationCircle.userid"));
        Store.Post post = new Store.Post();
        post.id = s.newId();
        for (int i = 0; p.get("attachList[" + i + "].imagepath") != null; i++) {
            QqEducirclePicattach a = new QqEducirclePicattach();
            a.setID(s.newId());
            a.setEducircleid(post.id);
            a.setImagepath(p.get("attachList[" + i + "].imagepath"));
            a.setSortnum(String.valueOf(i + 1));
            a.setUploaddate(Store.now());
            post.attachList.add(a);
        }
        String content = p.get("qqEducationCircle.content");
        String message = u == null ? "用户不存在"
                : content == null && post.attachList.isEmpty() ? "请输入内容" : null;
        if (message != null) {
            r.setMessage(message);
            return fail(r, message);
        }
        post.userid = u.getUserid();
        post.content = content;
        post.ctime = Store.now();
        s.posts.add(post);
        r.setNewsid(post.id);
        r.setCurrentCircle(dto(s, post));
        r.setMessage("发表成功");
        return ok(r);
    }

    /** qqEducirclePrasie.educircleid + .userid (the liker) -> currentCircle; once per user. */
    private EsMyResponse addNewPraise(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        Store.Post post = post(s, p.get("qqEducirclePrasie.educircleid"));
        QqUserInfo u = s.user(p.get("qqEducirclePrasie.userid"));
        if (post == null || u == null) {
            return fail(r, "点赞失败");
        }
        for (QqEducirclePrasie earlier : post.prasieList) {
            if (earlier.getUserid().equals(u.getUserid())) {
                answer(r, s, post);
                return fail(r, "您已经赞过了");
            }
        }
        QqEducirclePrasie like = new QqEducirclePrasie();
        like.setID(s.newId());
        like.setEducircleid(post.id);
        like.setUserid(u.getUserid());
        like.setUsername(u.getNickname());
        like.setPrasiedate(Store.now());
        post.prasieList.add(like);
        answer(r, s, post);
        return ok(r);
    }

    /**
     * qqEducircleComment.educircleid, .userid (the writer), .content (as sent: the app url-encodes
     * it), .source; for a reply also .replyid (the user answered) and .replyname, .rheadimg.
     */
    private EsMyResponse addNewComment(Params p, Store s) {
        EsMyResponse r = new EsMyResponse();
        Store.Post post = post(s, p.get("qqEducircleComment.educircleid"));
        QqUserInfo u = s.user(p.get("qqEducircleComment.userid"));
        String content = p.get("qqEducircleComment.content");
        if (post == null || u == null || content == null) {
            return fail(r, "评论失败");
        }
        QqEducircleComment c = new QqEducircleComment();
        c.setID(s.newId());
        c.setEducircleid(post.id);
        c.setUserid(u.getUserid());
        c.setUsername(u.getNickname());
        c.setUheadimg(u.getHeadimg());
        c.setContent(content);
        c.setSource(p.get("qqEducircleComment.source"));
        c.setCtime(Store.now());
        String replyId = p.get("qqEducircleComment.replyid");
        if (replyId != null) {
            QqUserInfo target = s.user(replyId);
            c.setReplyid(replyId);
            c.setReplyname(target != null ? target.getNickname() : p.get("qqEducircleComment.replyname"));
            c.setRheadimg(target != null ? target.getHeadimg() : p.get("qqEducircleComment.rheadimg"));
        }
        post.commentList.add(c);
        answer(r, s, post);
        return ok(r);
    }

    /** The post as it is now, both as currentCircle and as the only item of snsUserNewsList. */
    private static void answer(EsMyResponse r, Store s, Store.Post post) {
        QqEduCircleDTO d = dto(s, post);
        ArrayList<QqEduCircleDTO> list = new ArrayList<QqEduCircleDTO>();
        list.add(d);
        r.setCurrentCircle(d);
        r.setSnsUserNewsList(list);
    }

    private static Store.Post post(Store s, String id) {
        for (Store.Post post : s.posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static QqEduCircleDTO dto(Store s, Store.Post post) {
        QqUserInfo author = s.user(post.userid);
        QqEduCircleDTO d = new QqEduCircleDTO();
        d.setEducircleid(post.id);
        d.setNikename(author.getNickname());
        d.setHeadimg(author.getHeadimg());
        d.setContent(post.content);
        d.setCtime(post.ctime);
        d.setAttachList(new ArrayList<QqEducirclePicattach>(post.attachList));
        d.setPrasieList(new ArrayList<QqEducirclePrasie>(post.prasieList));
        d.setCommentList(new ArrayList<QqEducircleComment>(post.commentList));
        return d;
    }
}
