/*
 * ArrayAdapter that draws each collected article into the shared em_row_public_welfare row: the
 * title goes in the name line, the source account name in the message line and the account image
 * in the avatar.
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
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.utils.UILUtil;

import java.util.List;

/**
 * The user's collected articles: title and the account it came from.
 */
public class CollectionPublicWelfareAdapater extends ArrayAdapter<EsSpcNewsCollection> {
    private LayoutInflater inflater;

    public CollectionPublicWelfareAdapater(Context context, int res, List<EsSpcNewsCollection> objects) {
        super(context, res, objects);
        // The res argument goes only to the superclass; getView always inflates
        // em_row_public_welfare.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and reused; every view is set again on each call, so a reused row
        // never keeps another article's text.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_public_welfare, parent, false);
        }
        EsSpcNewsCollection collection = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(collection.getTitle());
        ((TextView) convertView.findViewById(R.id.message)).setText(collection.getPublicwelfarename());
        UILUtil.displayDefaultImage(collection.getPublicwelfareimg(), (ImageView) convertView.findViewById(R.id.avatar));
        return convertView;
    }
}
