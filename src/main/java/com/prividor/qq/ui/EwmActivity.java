/*
 * Shows a title from the "title" extra and an image that ConstUtil.getQrImage builds from the
 * "ewm" extra, with a back button that closes the screen.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.utils.ConstUtil;

public class EwmActivity extends BaseActivity {

	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_erm);
		initView();
		
	}
	
	/**
	 * Looks up the shared title-bar views, then fills the title and the image; only the back
	 * button gets a listener.
	 */
	private void initView(){
		
		back_button =(LinearLayout)findViewById(R.id.back_button);
		back_imageview =(ImageView)findViewById(R.id.back_imageview);
		title_textview =(TextView)findViewById(R.id.title_textview);
		right_button =(Button)findViewById(R.id.right_button);
		right_imagebutton =(LinearLayout)findViewById(R.id.right_imagebutton);
		rightimage_imageview =(ImageView)findViewById(R.id.rightimage_imageview);
		title_textview.setText(getIntent().getStringExtra("title"));
		
		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ImageView eimg =(ImageView)findViewById(R.id.erweimaimg);
		// The image is built once, during onCreate, from whatever string the starting Intent
		// carried.
		eimg.setImageBitmap(ConstUtil.getQrImage(getIntent().getStringExtra("ewm")));
		
	}
}
