package com.prividor.qq.view.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prividor.qq.R;
import com.prividor.qq.entity.QqEducircleComment;
import com.prividor.qq.view.TextViewHeightPlus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 朋友圈评论列表适配器：每行是LinearLayout，第一个子View是TextViewHeightPlus
 */
public class FriendCommentAdapter extends BaseAdapter {

    private Context context;
    private List<QqEducircleComment> list;

    public FriendCommentAdapter(Context context, List<QqEducircleComment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_comment_item, parent, false);
        }
        QqEducircleComment comment = list.get(position);
        String content = comment.getContent();
        try {
            content = URLDecoder.decode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String who = comment.getUsername();
        if (comment.getReplyname() != null && comment.getReplyname().length() > 0) {
            who += "回复" + comment.getReplyname();
        }
        TextViewHeightPlus text = (TextViewHeightPlus) ((LinearLayout) convertView).getChildAt(0);
        text.setText(who + ":" + content);
        return convertView;
    }
}
