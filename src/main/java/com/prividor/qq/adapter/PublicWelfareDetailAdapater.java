/*
 * Binds PublicWelfareEntity items to public_welfare_detail_item rows, showing a formatted
 * timestamp, title, time, description and an image sized from the screen width. getView reads each
 * row through getItem, which reads entityList. entityList is the same list object that was handed
 * to the constructor and to ArrayAdapter, so changes made to it by the caller appear after a
 * data-set refresh. copyEntityList is a snapshot taken once in the constructor. The color and size
 * setters only store values.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.util.DateUtils;
import com.prividor.qq.R;
import com.prividor.qq.utils.UILUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicWelfareDetailAdapater extends ArrayAdapter<PublicWelfareEntity> {

    private static final String TAG = "ChatAllHistoryAdapter";
    /**
     * Holds the caller's list itself rather than a copy, so getCount and getItem follow later
     * additions or removals in that list.
     */
    private List<PublicWelfareEntity> entityList;
    /**
     * Separate list filled once from objects in the constructor, so it keeps the items as they
     * were at construction even if entityList changes later.
     */
    private List<PublicWelfareEntity> copyEntityList;
    private Context context;

    protected int primaryColor;
    protected int secondaryColor;
    protected int timeColor;
    protected int primarySize;
    protected int secondarySize;
    protected float timeSize;

    public PublicWelfareDetailAdapater(Context context, int resource, List<PublicWelfareEntity> objects) {
        super(context, resource, objects);
        this.context = context;
        entityList = objects;
        copyEntityList = new ArrayList<PublicWelfareEntity>();
        copyEntityList.addAll(objects);
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public PublicWelfareEntity getItem(int arg0) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // reaches List.get and throws. getView uses the result without a null check.
        if (arg0 < entityList.size()) {
            return entityList.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with the parent but without attaching, so the layout parameters from the
            // XML root are kept and the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.public_welfare_detail_item, parent, false);
        }

        // The holder kept in the view's tag caches the findViewById lookups, so a recycled row
        // skips them and only a freshly inflated row builds one.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.detailtime_textview = (TextView) convertView.findViewById(R.id.detailtime_textview);
            holder.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
            holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
            holder.describe_textview = (TextView) convertView.findViewById(R.id.describe_textview);
            holder.mainimg_imageview = (ImageView) convertView.findViewById(R.id.mainimg_imageview);
            holder.list_itease_layout = (RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
            holder.view_textview = (TextView) convertView.findViewById(R.id.view_textview);
            convertView.setTag(holder);
        }

        PublicWelfareEntity publicWelfareEntity = getItem(position);
        // getDatetime must be a decimal string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException on null, empty or non-numeric text, and that exception escapes
        // getView.
        holder.detailtime_textview.setText(DateUtils.getTimestampString(new Date(Long.parseLong(publicWelfareEntity.getDatetime()))));
        holder.title_textview.setText(publicWelfareEntity.getTitle());
        holder.time_textview.setText(publicWelfareEntity.getTime());
        holder.describe_textview.setText(publicWelfareEntity.getDescribe());

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, read again for every row that is bound.
        int width = wm.getDefaultDisplay().getWidth();

        // Keep the image at a 317:135 aspect ratio
        ViewGroup.LayoutParams para = holder.mainimg_imageview.getLayoutParams();
        // The image is the screen width minus 64 px; for a width of 1080 the width is 1016 and the
        // height is floor(1016 / 317.0 * 135) = floor(432.68) = 432.
        para.height = (int) Math.floor(((width - 64) / 317.0) * 135);
        para.width = width - 64;
        holder.mainimg_imageview.setLayoutParams(para);

        // Type "0" loads the title image and shows it, and type "1" hides it. For any other value
        // neither view is touched, so a recycled row keeps the visibility left by its previous
        // item. A null type throws here.
        if (publicWelfareEntity.getType().equals("0")) {
            UILUtil.displayDefaultImage(publicWelfareEntity.getTitleimg(), holder.mainimg_imageview);
            holder.mainimg_imageview.setVisibility(View.VISIBLE);
            holder.view_textview.setVisibility(View.VISIBLE);
        } else if (publicWelfareEntity.getType().equals("1")) {
            holder.mainimg_imageview.setVisibility(View.GONE);
            holder.view_textview.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Stored only; getView does not read any of these color or size values.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
    }

    public void setPrimarySize(int primarySize) {
        this.primarySize = primarySize;
    }

    public void setSecondarySize(int secondarySize) {
        this.secondarySize = secondarySize;
    }

    public void setTimeSize(float timeSize) {
        this.timeSize = timeSize;
    }


    /**
     * One holder per inflated row, kept in its tag, with one field per looked-up child view.
     */
    private static class ViewHolder {
        TextView detailtime_textview;
        TextView title_textview;
        TextView time_textview;
        TextView describe_textview;
        ImageView mainimg_imageview;
        RelativeLayout list_itease_layout;
        TextView view_textview;
    }
}
