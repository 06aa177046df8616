/*
 * Adapter over a caller-owned list of groups that shows a type picture and the group name for each
 * row. The picture comes from the chat service's local group record: its description is matched
 * against three MainActivity constants. Any other description, or no record at all, gives the qzj
 * picture. The filter stores the trimmed text and calls notifyDataSetChanged, which rebuilds the
 * shown rows from the caller's list.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups: a type picture (from the chat group's description) and the name. It shows
 * the caller's list as it is at each notifyDataSetChanged, narrowed to the names holding the last
 * filter text.
 */
public class GroupAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final List<QqGroupEasemob> groups;
    /**
     * Groups passing the filter, in the caller's order; getCount, getItem and positions refer to
     * this list.
     */
    private final List<QqGroupEasemob> shown = new ArrayList<QqGroupEasemob>();
    private String filterText = "";
    private Filter filter;

    public GroupAdapter(Context context, int res, List<QqGroupEasemob> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        refresh();
    }

    private void refresh() {
        shown.clear();
        for (QqGroupEasemob g : groups) {
            // Case-sensitive containment; with a non-empty filter, groups without a name are
            // hidden.
            if (filterText.length() == 0 || (g.getGroupname() != null && g.getGroupname().contains(filterText))) {
                shown.add(g);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the view is told to redraw, so the list view never reads a
        // stale count.
        refresh();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public QqGroupEasemob getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_my_group, parent, false);
        }
        QqGroupEasemob item = getItem(position);
        // Looked up by the chat group id on every row draw; null when the chat service has no such
        // group.
        EMGroup group = EMGroupManager.getInstance().getGroup(item.getEasemobid());
        String desc = group == null ? null : group.getDescription();
        int picture = R.drawable.qzj;
        // Comparing from the constant's side keeps a null description out of equals.
        if (MainActivity.DESC_CLASS.equals(desc)) {
            picture = R.drawable.bjq;
        } else if (MainActivity.DESC_WORK.equals(desc)) {
            picture = R.drawable.bgq;
        } else if (MainActivity.DESC_FIREND.equals(desc)) {
            picture = R.drawable.em_firend;
        }
        // Set as the background, not the image content, of the avatar view.
        convertView.findViewById(R.id.avatar).setBackgroundResource(picture);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getGroupname());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Runs on a worker thread, so it only trims the text and never touches the
                    // lists.
                    results.values = constraint == null ? "" : constraint.toString().trim();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filterText = (String) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
