/*
 * Lists QqEduResources items as em_row_teaching_platform rows with a name, a time and a main image
 * loaded through UILUtil. It also turns each row's check image into a button that hands that row's
 * resource to a ClickDownload callback. The callback is set with setClickDownload; a click while
 * it is null does nothing.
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
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.utils.UILUtil;

import java.util.List;

public class TeachingPlatformResourceAdapter extends ArrayAdapter<QqEduResources> {
    private LayoutInflater inflater;
    /**
     * Read when a click happens, not when the row is bound, so setting or replacing the callback
     * also affects rows already on screen.
     */
    private ClickDownload clickDownload;

    public TeachingPlatformResourceAdapter(Context context, int res, List<QqEduResources> groups) {
        super(context, res, groups);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.em_row_teaching_platform, null);
        }
        // Declared final so the click listener below captures this row's item.
        final QqEduResources qqEduResources = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        ImageView check_imageview = (ImageView) convertView.findViewById(R.id.check_imageview);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        name.setText(qqEduResources.getEduname());
        time.setText(qqEduResources.getEdutime());
        UILUtil.displayDefaultImage(qqEduResources.getMainimg(), avatar);
        check_imageview.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on every bind, so a recycled row reports the item it
        // shows now rather than the one it was built for.
        check_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDownload != null) {
                    clickDownload.click(qqEduResources);
                }
            }
        });

        return convertView;
    }

    public void setClickDownload(ClickDownload clickDownload) {
        this.clickDownload = clickDownload;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Receives the resource whose check image was tapped; called on the thread that delivers the
     * click.
     */
    public interface ClickDownload {
        public void click(QqEduResources qqEduResources);
    }

}
