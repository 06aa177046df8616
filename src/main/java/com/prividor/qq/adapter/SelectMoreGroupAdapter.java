/*
 * Shows QqGroupEasemob items as em_row_group rows with the group name, a visible check image, and
 * an avatar background picked from the matching Easemob group's description. Each bind looks the
 * group up in EMGroupManager by the item's Easemob id. It then compares the description against
 * the MainActivity constants in order, and any other description falls back to one default
 * background.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.widget.RoundCornerImageView;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.ui.MainActivity;

import java.util.List;

public class SelectMoreGroupAdapter extends ArrayAdapter<QqGroupEasemob> {
    private Context context;
    private LayoutInflater inflater;
    private String newGroup;
    private String addPublicGroup;

    public SelectMoreGroupAdapter(Context context, int res, List<QqGroupEasemob> groups) {
        super(context, res, groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.newGroup = context.getResources().getString(R.string.The_new_group_chat);
        this.addPublicGroup = context.getResources().getString(R.string.add_public_group_chat);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMGroup group = null;
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters declared on the XML root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.em_row_group, null);
        }
        // The group is looked up again on every bind. When it is not found or has no description,
        // the avatar is left as it was, so a recycled row keeps its previous item's background.
        group = EMGroupManager.getInstance().getGroup(getItem(position).getEasemobid());
        if (group != null && group.getDescription() != null) {
            // The comparisons run in order, class then work then friend, and the first match wins;
            // any other non-null description gets the qzj drawable.
            if (group.getDescription().equals(MainActivity.DESC_CLASS)) {
                ((RoundCornerImageView) convertView.findViewById(R.id.avatar)).setBackground(context.getResources().getDrawable(R.drawable.bjq));
            } else if (group.getDescription().equals(MainActivity.DESC_WORK)) {
                ((RoundCornerImageView) convertView.findViewById(R.id.avatar)).setBackground(context.getResources().getDrawable(R.drawable.bgq));
            } else if (group.getDescription().equals(MainActivity.DESC_FIREND)) {
                ((RoundCornerImageView) convertView.findViewById(R.id.avatar)).setBackground(context.getResources().getDrawable(R.drawable.em_firend));
            } else {
                ((RoundCornerImageView) convertView.findViewById(R.id.avatar)).setBackground(context.getResources().getDrawable(R.drawable.qzj));
            }
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupname());
        // Every row shows the check image, whatever the item holds.
        convertView.findViewById(R.id.check_imageview).setVisibility(View.VISIBLE);
        return convertView;
    }


    @Override
    public int getCount() {
        // Defers to ArrayAdapter, so the count is the size of the list given to the constructor.
        return super.getCount();
    }
}
