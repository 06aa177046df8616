/*
 * Shows the group chat screen by adding a SendGroupchatFragment into the mainRelativeLayout
 * container on creation; back just finishes the page.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.view.View;

import com.prividor.qq.R;

/**
 * 群聊页面
 * 
 */
public class SendGroupchatActivity extends BaseActivity{
	private SendGroupchatFragment sendGroupchatFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_activity_groupchat);
		sendGroupchatFragment=new SendGroupchatFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.mainRelativeLayout, sendGroupchatFragment).commit();
	}
	@Override
	public void back(View view) {
		finish();
	}
}
