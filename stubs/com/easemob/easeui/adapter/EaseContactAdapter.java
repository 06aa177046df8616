// Stands in for the EaseUI kit's EaseContactAdapter (not available here): contact rows from the
// caller's row layout, binding the views with ids `header` (initial-letter section title, shown on
// a section's first row), `avatar` and `name`; filterable by nick or user name, and a
// SectionIndexer of the initial letters for EaseSidebar.
package com.easemob.easeui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.prividor.qq.R;

import java.util.ArrayList;
import java.util.List;

public class EaseContactAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private final Context context;
    private final int res;
    private final List<EaseUser> all;
    private List<EaseUser> shown;
    private List<String> sections = new ArrayList<String>();
    private List<Integer> sectionStarts = new ArrayList<Integer>();

    /** mode: the app passes 1 for its pick-members lists; the rows are the same in every mode. */
    public EaseContactAdapter(Context context, int res, List<EaseUser> objects, int mode) {
        this.context = context;
        this.res = res;
        this.all = objects;
        this.shown = new ArrayList<EaseUser>(objects);
        index();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public EaseUser getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(res, parent, false);
        }
        EaseUser user = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.header);
        if (header != null) {
            String letter = letterOf(user);
            if (!TextUtils.isEmpty(letter) && (position == 0 || !letter.equals(letterOf(getItem(position - 1))))) {
                header.setVisibility(View.VISIBLE);
                header.setText(letter);
            } else {
                header.setVisibility(View.GONE);
            }
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        if (name != null) {
            name.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        if (avatar != null) {
            EaseUserUtils.setUserAvatar(context, user.getUsername(), avatar, null);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        int s = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (sectionStarts.get(i) <= position) {
                s = i;
            }
        }
        return s;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String q = constraint == null ? "" : constraint.toString().toLowerCase();
                List<EaseUser> found = new ArrayList<EaseUser>();
                for (EaseUser u : new ArrayList<EaseUser>(all)) {
                    // Matching here is a case-insensitive substring search in the nick or the user
                    // name. EaseUI's own contact filter instead matches user names by prefix,
                    // checking the whole name and then each space-separated word.
                    if (q.length() == 0 || contains(u.getNick(), q) || contains(u.getUsername(), q)) {
                        found.add(u);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<EaseUser>) results.values;
                index();
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String s, String q) {
        return s != null && s.toLowerCase().contains(q);
    }

    private static String letterOf(EaseUser user) {
        return user.getInitialLetter() == null ? "" : user.getInitialLetter();
    }

    private void index() {
        List<String> names = new ArrayList<String>();
        List<Integer> starts = new ArrayList<Integer>();
        for (int i = 0; i < shown.size(); i++) {
            String letter = letterOf(shown.get(i));
            if (!letter.isEmpty() && !names.contains(letter)) {
                names.add(letter);
                starts.add(i);
            }
        }
        sections = names;
        sectionStarts = starts;
    }
}
