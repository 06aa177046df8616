/*
 * Renders DataCommon items as em_row_teaching_platform_head rows, a header strip where each item
 * flagged by isIscheck shows its bar view and a highlight name color, while the others hide the
 * bar and use grey. Both branches set the bar visibility and the color, so a recycled row always
 * matches its current item.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;

import java.util.List;

public class TeachingPlatformHeadAdapter extends ArrayAdapter<DataCommon> {
    private Context context;
    private LayoutInflater inflater;

    public TeachingPlatformHeadAdapter(Context context, int res, List<DataCommon> groups) {
        super(context, res, groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.em_row_teaching_platform_head, null);
        }
        DataCommon dataCommon = getItem(position);
        ((TextView) convertView.findViewById(R.id.name_textview)).setText(dataCommon.getName());
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so a row does not change
        // height when its check state flips.
        if (getItem(position).isIscheck()) {
            ((TextView) convertView.findViewById(R.id.bar_textview)).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.name_textview)).setTextColor(context.getResources().getColor(R.color.c_448cd6));
        } else {
            ((TextView) convertView.findViewById(R.id.bar_textview)).setVisibility(View.INVISIBLE);
            ((TextView) convertView.findViewById(R.id.name_textview)).setTextColor(context.getResources().getColor(R.color.c_8e8e8e));
        }
        return convertView;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }
}
