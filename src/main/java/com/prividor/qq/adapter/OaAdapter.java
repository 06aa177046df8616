/*
 * ArrayAdapter that draws each external-system entry as an em_row_oa row showing only its name.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.entity.ExtraSysListDTO;

import java.util.List;

/**
 * 工作页的外部应用列表
 */
public class OaAdapter extends ArrayAdapter<ExtraSysListDTO> {

    public OaAdapter(Context context, int resource, List<ExtraSysListDTO> objects) {
        // The resource argument reaches only the superclass; getView always inflates em_row_oa.
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and reused, and the name is set on every call.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_oa, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getName());
        return convertView;
    }
}
