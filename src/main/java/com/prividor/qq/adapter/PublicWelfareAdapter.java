/*
 * ArrayAdapter over public accounts that keeps its own shown list and overrides getCount and
 * getItem to read from it. notifyDataSetChanged rebuilds shown from the caller's list, keeping
 * rows whose name or py contains the lowercased filter text. The Filter only stores that text
 * before calling it.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.utils.UILUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory of public accounts. The filter keeps its text and is applied again to the caller's
 * list on every notifyDataSetChanged, so rows refilled into that list are filtered too.
 */
public class PublicWelfareAdapter extends ArrayAdapter<EsSpcNewsType> {
    /**
     * The caller's list itself, read again on every notifyDataSetChanged.
     */
    private List<EsSpcNewsType> all;
    private List<EsSpcNewsType> shown = new ArrayList<EsSpcNewsType>();
    /**
     * Trimmed and lowercased by the filter; empty matches every non-null name or py.
     */
    private String constraint = "";
    private LayoutInflater inflater;
    private Filter filter;

    public PublicWelfareAdapter(Context context, int res, List<EsSpcNewsType> objects) {
        super(context, res, objects);
        all = objects;
        inflater = LayoutInflater.from(context);
        // Until the first notifyDataSetChanged every row is shown unfiltered, including rows whose
        // name and py are both null.
        shown.addAll(objects);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public EsSpcNewsType getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_public_welfare, parent, false);
        }
        EsSpcNewsType type = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(type.getTypename());
        UILUtil.displayDefaultImage(type.getMainimg(), (ImageView) convertView.findViewById(R.id.avatar));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        shown.clear();
        for (EsSpcNewsType type : all) {
            // A row stays when either field matches, so text found only in py still keeps the row.
            if (matches(type.getTypename()) || matches(type.getPy())) {
                shown.add(type);
            }
        }
        super.notifyDataSetChanged();
    }

    private boolean matches(String value) {
        // Only the value is lowercased here; the constraint is already lowercase, so matching
        // ignores case. Null values never match, even with an empty constraint.
        return value != null && value.toLowerCase().contains(constraint);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence s) {
                    FilterResults results = new FilterResults();
                    // Runs on a worker thread, so it only normalises the text.
                    results.values = s == null ? "" : s.toString().trim().toLowerCase();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence s, FilterResults results) {
                    // The rows are picked here, on the main thread, from the caller's list.
                    constraint = (String) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
