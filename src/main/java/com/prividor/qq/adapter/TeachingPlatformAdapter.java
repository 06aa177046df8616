/*
 * ArrayAdapter that draws each teaching platform in an em_row_teaching_platform row with its name,
 * its time text and its main image loaded through UILUtil.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.utils.UILUtil;

import java.util.List;

/**
 * List of teaching platforms: image, name and time.
 */
public class TeachingPlatformAdapter extends ArrayAdapter<QqEduPlatform> {
    private LayoutInflater inflater;

    public TeachingPlatformAdapter(Context context, int res, List<QqEduPlatform> groups) {
        super(context, res, groups);
        // res goes only to the superclass; getView always inflates em_row_teaching_platform.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and reused; each call sets all three views again.
            convertView = inflater.inflate(R.layout.em_row_teaching_platform, parent, false);
        }
        // The time string below is shown as given, with no parsing or formatting.
        QqEduPlatform qqEduPlatform = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(qqEduPlatform.getLearnname());
        ((TextView) convertView.findViewById(R.id.time)).setText(qqEduPlatform.getLearnctime());
        UILUtil.displayDefaultImage(qqEduPlatform.getMainimg(), (ImageView) convertView.findViewById(R.id.avatar));
        return convertView;
    }
}
