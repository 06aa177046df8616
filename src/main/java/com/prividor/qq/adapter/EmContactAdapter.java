/*
 * Adapter over a caller-owned list of DataCommon rows that also tells a fast-scroll index where
 * each initial-letter section begins. refresh rebuilds the visible rows and the section tables
 * from the caller's list and the current filter text. It runs in the constructor and on every
 * notifyDataSetChanged. The filter only stores trimmed text and calls notifyDataSetChanged, so row
 * selection happens on the main thread.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * List of DataCommon rows. Mode 1: names under their initial letter (cities, schools); mode 2:
 * names with a tick on the checked one (subjects, duties); mode 3: names and phone numbers under
 * their initial letter (phone book). It shows the caller's list as it is at each
 * notifyDataSetChanged, narrowed by the last filter text.
 */
public class EmContactAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private final LayoutInflater inflater;
    private final List<DataCommon> list;
    private final int mode;
    /**
     * Rows that pass the filter, in the caller's order; positions, getItem and the section tables
     * all refer to this list.
     */
    private final List<DataCommon> shown = new ArrayList<DataCommon>();
    private String filterText = "";
    private final List<String> sections = new ArrayList<String>();
    /**
     * Parallel to sections: the position in shown of the first row of each letter.
     */
    private final List<Integer> sectionStarts = new ArrayList<Integer>();

    public EmContactAdapter(Context context, int res, List<DataCommon> list, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mode = mode;
        refresh();
    }

    private void refresh() {
        shown.clear();
        sections.clear();
        sectionStarts.clear();
        for (DataCommon d : list) {
            // Matching is case-sensitive containment; with a non-empty filter, rows whose name is
            // null are hidden.
            if (filterText.length() == 0 || (d.getName() != null && d.getName().contains(filterText))) {
                // Sections are added in the order letters are first met, so the list must be
                // grouped by letter. With letters A, B, A the third row adds no section and is
                // drawn under B without a header.
                if (!sections.contains(letterOf(d))) {
                    sections.add(letterOf(d));
                    sectionStarts.add(shown.size());
                }
                shown.add(d);
            }
        }
    }

    private static String letterOf(DataCommon d) {
        // Rows without an initial letter share the "#" section and header.
        return d.getInitialLetter() == null ? "#" : d.getInitialLetter();
    }

    @Override
    public void notifyDataSetChanged() {
        refresh();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public DataCommon getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_datacommon, parent, false);
        }
        DataCommon d = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.datacommon_header);
        // A header is drawn only on the first row of its section, and never in mode 2. With
        // letters A, A, B the starts are 0 and 2, so position 2 maps to section 1, whose start is
        // 2, and shows header B.
        boolean first = mode != 2 && getPositionForSection(getSectionForPosition(position)) == position;
        header.setVisibility(first ? View.VISIBLE : View.GONE);
        header.setText(letterOf(d));
        ((TextView) convertView.findViewById(R.id.datacommon_name)).setText(d.getName());
        TextView phone = (TextView) convertView.findViewById(R.id.datacommon_phone);
        phone.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
        phone.setText(d.getPhone());
        convertView.findViewById(R.id.datacommon_check)
                .setVisibility(mode == 2 && d.isIscheck() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionStarts.isEmpty()) {
            return 0;
        }
        // Out-of-range sections are clamped, so section 5 with three sections gives the start of
        // the last one.
        return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Keeps the last section starting at or before position; sectionStarts is ascending, so
        // that is the section holding the row.
        int section = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (sectionStarts.get(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // performFiltering runs on a worker thread, so it only trims the text and
                    // leaves the lists untouched.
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
