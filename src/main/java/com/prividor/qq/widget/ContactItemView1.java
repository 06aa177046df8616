/*
 * Builds one contact row from custom XML attributes: a name, an optional avatar drawable and flags
 * for upper and lower connector lines. Both constructors go through init, which reads every
 * attribute and recycles the TypedArray before inflating a fixed child layout into this
 * LinearLayout. The saved values then set the text, the image and which line images are visible.
 */
package com.prividor.qq.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prividor.qq.R;

/**
 * 
 * 联系人列表item
 * 
 */
public class ContactItemView1 extends LinearLayout {


    public ContactItemView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    

    public ContactItemView1(Context context) { 
        super(context);
        init(context, null);
    }
    
    private void  init(Context context, AttributeSet attrs){
        // The single-argument constructor passes null attrs, so no XML values are found and every
        // getter below returns null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContactItemView); 
        String name = ta.getString(R.styleable.ContactItemView_contactItemName);
        Drawable image = ta.getDrawable(R.styleable.ContactItemView_contactItemImage);
        String upline = ta.getString(R.styleable.ContactItemView_contactItemUpline);
        
        String downline = ta.getString(R.styleable.ContactItemView_contactItemDownline);
        
        String downlinetype = ta.getString(R.styleable.ContactItemView_contactItemDownlineType);
        
        ta.recycle();
     
        // Passing this as the root attaches the inflated children directly to this view, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.em_widget_contact_item1, this);
        ImageView avatar = (ImageView) findViewById(R.id.avatar);
        TextView nameView = (TextView) findViewById(R.id.name);
        
        ImageView upline_imageview = (ImageView) findViewById(R.id.upline_imageview) ;
        ImageView longdownline_imageview = (ImageView) findViewById(R.id.longdownline_imageview) ;
        ImageView shortdownline_imageview = (ImageView) findViewById(R.id.shortdownline_imageview) ;
        // Only the exact text "true" makes a line visible; any other value, or a missing
        // attribute, leaves its visibility as the layout sets it.
        if(upline != null && "true".equals(upline)  ){
        	upline_imageview.setVisibility(View.VISIBLE);
        }
        
        if(downline != null && "true".equals(downline)  ){
        	// The type chooses which one of the two lower lines appears; a missing or unrecognised
        	// type shows neither.
        	if(downlinetype != null && "short".equals(downlinetype)){
        		shortdownline_imageview.setVisibility(View.VISIBLE);
        	}else if(downlinetype != null && "long".equals(downlinetype)){
        		longdownline_imageview.setVisibility(View.VISIBLE);
        	}
        }
        if(image!= null){
            avatar.setImageDrawable(image);
        }
        nameView.setText(name);
    }

}
