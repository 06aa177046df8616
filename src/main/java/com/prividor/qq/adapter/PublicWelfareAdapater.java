/*
 * ArrayAdapter drawing one em_row_public_welfare row per account: name, latest title, a formatted
 * time, the account image and an unread badge. Rows are inflated once and reused, and every view
 * is set again on each call.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.util.DateUtils;
import com.prividor.qq.R;
import com.prividor.qq.utils.UILUtil;

import java.util.Date;
import java.util.List;

/**
 * Received public accounts: one row per account with its latest article and unread count.
 */
public class PublicWelfareAdapater extends ArrayAdapter<PublicWelfareEntity> {
    private LayoutInflater inflater;

    public PublicWelfareAdapater(Context context, int res, List<PublicWelfareEntity> objects) {
        super(context, res, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_public_welfare, parent, false);
        }
        // The time line below needs datetime as decimal epoch milliseconds; Long.parseLong throws
        // NumberFormatException for null or other text, and nothing here catches it.
        PublicWelfareEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(entity.getPublicwelfarename());
        ((TextView) convertView.findViewById(R.id.message)).setText(entity.getTitle());
        ((TextView) convertView.findViewById(R.id.time)).setText(
                DateUtils.getTimestampString(new Date(Long.parseLong(entity.getDatetime()))));
        UILUtil.displayDefaultImage(entity.getPublicwelfareimg(), (ImageView) convertView.findViewById(R.id.avatar));
        TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
        // unreadcount is null when the account has nothing unread
        if (entity.getUnreadcount() != null && !"0".equals(entity.getUnreadcount())) {
            // Visibility is set in both branches, so a reused row never keeps the previous
            // account's badge.
            unread.setText(entity.getUnreadcount());
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
        return convertView;
    }
}
