/*
 * Lets the user tick contacts to add to an existing group and returns their usernames to the
 * caller. onCreate finds the group by the "groupId" extra. It keeps each contact that is neither a
 * special list entry nor already a member, then sorts them by initial letter and nick. Taps toggle
 * usernames in allchoose, which both row binding and the Save button read. Save returns them as
 * the "newmembers" array with RESULT_OK.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.adapter.EaseContactAdapter;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseSidebar;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupSelectMemebersActivity extends BaseActivity {

	private EaseContactAdapter contactAdapter;
	/**
	 * Usernames already in the group; replaced by an empty list when the group reports none.
	 */
	private List<String> exitingMembers;
	/**
	 * Ticked usernames in the order they were ticked; tapping a ticked row removes its name, so no
	 * name appears twice.
	 */
	private List<String> allchoose;
	private ListView listView;
	protected boolean isCreatingNewGroup;
	private boolean isSignleChecked;
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_pick_contacts);
		back_button =(LinearLayout)findViewById(R.id.back_button);
		back_imageview =(ImageView)findViewById(R.id.back_imageview);
		title_textview =(TextView)findViewById(R.id.title_textview);
		right_button =(Button)findViewById(R.id.right_button);
		right_imagebutton =(LinearLayout)findViewById(R.id.right_imagebutton);
		rightimage_imageview =(ImageView)findViewById(R.id.rightimage_imageview);

		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right_button.setText(getString(R.string.button_save));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
    			// The returned array follows tick order and is empty when nothing was ticked.
    			setResult(Activity.RESULT_OK,
						new Intent().putExtra("newmembers", allchoose.toArray(new String[0])));
				finish();
			}
		});

		String groupId = getIntent().getStringExtra("groupId");
		// The group is read from EMGroupManager using the id the caller passed.
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		exitingMembers = group.getMembers();
		allchoose = new ArrayList<String>();


		if (exitingMembers == null) {
			exitingMembers = new ArrayList<String>();
		}
		
		final List<EaseUser> alluserList = new ArrayList<EaseUser>();
		for (EaseUser user : DemoHelper.getInstance().getContactList().values()) {
			// skip the special list entries
			if (!user.getUsername().equals("item_new_friends") & !user.getUsername().equals("item_groups")
					& !user.getUsername().equals("item_chatroom") & !user.getUsername().equals("item_robots")) {
				// only offer contacts that are not already group members
				if(exitingMembers.size()!= 0){
					// Scans the member list for each contact and drops the contact when its
					// username equals any member's.
					boolean isexiting = false;
					for (int i = 0; i < exitingMembers.size(); i++) {
						if(exitingMembers.get(i).equals(user.getUsername())){
							isexiting = true;
							break;
						}
					}
					if(!isexiting){
						alluserList.add(user);
					}
				}else {
					alluserList.add(user);
				}
			}
		}
		
		// sorting
		Collections.sort(alluserList, new Comparator<EaseUser>() {

			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
			    // With the same initial, contacts are ordered by nick. Otherwise "#" goes last and
			    // other initials compare as strings, so initials A, #, B sort as A, B, #.
			    if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
			        return lhs.getNick().compareTo(rhs.getNick());
			    }else{
    				if("#".equals(lhs.getInitialLetter())){
    				    return 1;
    				}else if("#".equals(rhs.getInitialLetter())){
    					return -1;
    				}
    				return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
			    }
			    
			}
		});
		
		listView = (ListView) findViewById(R.id.list);
		contactAdapter = new EaseContactAdapter(this, R.layout.em_row_create_group_checkbox, alluserList, 1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled while scrolling, so each row's tick is drawn from allchoose.
				View view = super.getView(position, convertView, parent);
				((ImageView) view.findViewById(R.id.checkbox_imageview)).setBackgroundResource(
						allchoose.contains(getItem(position).getUsername()) ? R.drawable.ease_dx_checkbox_on : R.drawable.ease_dx_checkbox_off);
				return view;
			}
		};
		listView.setAdapter(contactAdapter);
		
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection lives in allchoose; the tick is set on the clicked row's view
				// and drawn again from allchoose whenever a row is bound.
				ImageView imageView = (ImageView)view.findViewById(R.id.checkbox_imageview);
				// Takes the item by position from the list view, the same object the adapter bound
				// to that row.
				EaseUser user = (EaseUser) listView.getItemAtPosition(position);

				String username = user.getUsername();
				// contact item clicked
				if (allchoose.contains(username)) {
					imageView.setBackgroundResource(R.drawable.ease_dx_checkbox_off);
					// Removes the one matching entry by index; allchoose never holds duplicates,
					// so stopping at the first match is enough.
					for (int i = 0; i < allchoose.size(); i++) {
						if(allchoose.get(i).equals(username)){
							allchoose.remove(i);
							break;
						}
					}

				} else {
					imageView.setBackgroundResource(R.drawable.ease_dx_checkbox_on);
					allchoose.add(username);

				}
			}
		});
        
	}
	
	
}
