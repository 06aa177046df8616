/*
 * Extends the library conversation list so that, beside chats, it shows up to five public-account
 * rows read from PublicWelfareDao, and sends taps and context-menu deletes to chat, homework or
 * article screens. initView reads three group ids from shared preferences and hands them to the
 * base class before calling super.initView. It also loads the public-account rows and may add a
 * one-time header prompting the user to create a class. The list can carry that header, so every
 * position taken from the list is shifted down by the header count before getItem. refresh and
 * each context-menu delete rerun setPublicwelfare so the rows follow the database.
 */
package com.prividor.qq.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.easeui.ui.EaseConversationListFragment;
import com.easemob.util.NetUtils;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.db.InviteMessgeDao;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends EaseConversationListFragment {

	private TextView errorText;
	/**
	 * Created in initView and null before that, which is why refresh checks it before calling
	 * setPublicwelfare.
	 */
	PublicWelfareDao publicWelfareDao;
    /**
     * Whatever a constructor stores here is overwritten in initView with the attached activity.
     */
    private Context context;
	public ConversationListFragment(Context context)
	{
		this.context = context;
	}
	public ConversationListFragment()
	{
		// The fragment is not attached yet, so getActivity returns null here; initView assigns the
		// real context later.
		context = this.getActivity();
	}
	
	@Override
	protected void initView() {
		context = this.getActivity();
		// The leave-homework, homework-record and notice-record ids are handed to the base class
		// before super.initView runs, so they are already set while it builds the list.
		List<String> homeworklist = new ArrayList<String>();
		homeworklist.add((String)SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.LEAVEHOMEWORKID));
		homeworklist.add((String)SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOMEWORKRECORDID));
		homeworklist.add((String)SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID));
		// The DAO must exist before setPublicwelfare, which queries it for every public-account
		// row.
		publicWelfareDao = new PublicWelfareDao(context);
		setPublicwelfare();
		super.setGroupidlist(homeworklist);
		super.initView();
		
		// The network error row lives in the base class's errorItemContainer;
		// onConnectionDisconnected writes its message into errorText.
		View errorView = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
		
		//新手引导创建班级
		if(((String)SharedPreferencesUtil.getObject(DemoApplication.getInstance(), "createclass")).equals("1")&&conversationListView.getHeaderViewsCount()==0)
		{
			// The header is added only while the "createclass" preference is "1" and the list has
			// no header, so running initView again does not stack a second copy. Both buttons set
			// CREATECLASS to "0", so once either is tapped the header is not added again.
			final View headview = View.inflate(getActivity(), R.layout.em_conversation_createclass, null);
			// Not selectable: a tap or long press beside its buttons is no conversation item.
			conversationListView.addHeaderView(headview, null, false);
			((TextView)headview.findViewById(R.id.createbutton_textview)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clears the flag, opens city selection with type "0" to start class creation,
					// and removes the header at once.
					SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.CREATECLASS, "0");
					Intent intent = new Intent();
					intent.putExtra("type", "0");
					intent.setClass(getActivity(), CreateGroupSelectCityActivity.class);
					startActivity(intent);
					conversationListView.removeHeaderView(headview);
				}
			});
			((TextView)headview.findViewById(R.id.close_textview)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					conversationListView.removeHeaderView(headview);
					SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.CREATECLASS, "0");
				}
			});
		}
	}

	/**
	 * Writes straight into the base class's title bar view.
	 */
	protected void setTitle(String title)
	{
		easetitlebar.titleView.setText(title);
	}
    @Override
	protected void setUpView() {
		super.setUpView();
		// Registering the list makes a long press open onCreateContextMenu for the pressed row.
		registerForContextMenu(conversationListView);
		// 设置item点击事件
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions count header views. With the create-class header present,
				// tapping position 1 becomes item 0.
				if (conversationListView.getHeaderViewsCount()!=0)
				position = position - conversationListView.getHeaderViewsCount();
				// The exact class is compared; any item that is not an EMConversation is treated
				// as a PublicWelfareEntity.
				if(conversationListView.getItem(position).getClass() == EMConversation.class)
				{
				EMConversation conversation = ((EMConversation)conversationListView.getItem(position));
				String username = conversation.getUserName();
				// A conversation keyed by the logged-in user's own name only shows a toast.
				if (username.equals(EMChatManager.getInstance().getCurrentUser()))
					Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				else {
					// 进入聊天页面
					Intent intent = new Intent();
					//是否是群，进入不通的聊天页面
					if(conversation.isGroup())
					{
						EMGroup group = EMGroupManager.getInstance().getGroup(username);
						// A group whose description equals DESC_CLASS_HOMEWORK opens the homework
						// record screen instead of a chat. chatType is 2 for groups and 3 for chat
						// rooms (unknown to the group manager); one-to-one chats send no chatType.
						if (group != null && group.getDescription()!=null && MainActivity.DESC_CLASS_HOMEWORK.equals(group.getDescription())) {
							intent.setClass(getActivity(), HomeworkRecordActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("homeworkgroup", "homeworkgroup");
						} else {
							if(conversation.getType() == EMConversation.EMConversationType.ChatRoom)
							{
								// it is chatroom
								intent.setClass(getActivity(), ChatActivity.class);
								intent.putExtra("chatType", ChatActivity.CHATTYPE_CHATROOM);
							}else{
								intent.setClass(getActivity(), ChatActivity.class);
								intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							}
						}
					} else {
						// One-to-one chat: only userId is added below.
						intent.setClass(getActivity(), ChatActivity.class);
					}
					intent.putExtra("userId", username);
					startActivity(intent);
				}
				}else{
					// Types "0" and "1" mark that type read and open the list screen. Types "2" to
					// "4" also clear their red-point preference, mark the article read in the
					// background and open its detail screen by id. Any other type does nothing.
					PublicWelfareEntity publicWelfareEntity = (PublicWelfareEntity)conversationListView.getItem(position);
					if(publicWelfareEntity.getTypeclass().equals("0"))
					{
						setIsread("0");
				    	startActivity(new Intent(getActivity(), PublicWelfareListActivity.class)
				    	.putExtra("typeclass", publicWelfareEntity.getTypeclass()));
					}
					else if(publicWelfareEntity.getTypeclass().equals("1"))
					{
						setIsread("1");
				    	startActivity(new Intent(getActivity(), PublicWelfareListActivity.class)
				    	.putExtra("typeclass", publicWelfareEntity.getTypeclass()));
					}
					else if(publicWelfareEntity.getTypeclass().equals("2"))
					{
						SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ISSHOWREDPOINTQXM, "0");
						setIsread("2");
						setRead(publicWelfareEntity.getPublicwelfareid());
				    	startActivity(new Intent(context, PublicWelfareDetailActivity.class)
				    	.putExtra("publicwelfareid", publicWelfareEntity.getPublicwelfareid())
				    	.putExtra("typeclass", publicWelfareEntity.getTypeclass()));
					}
					else if(publicWelfareEntity.getTypeclass().equals("3"))
					{
						SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ISSHOWREDPOINTQZL, "0");
						setIsread("3");
						setRead(publicWelfareEntity.getPublicwelfareid());
				    	startActivity(new Intent(context, PublicWelfareDetailActivity.class)
				    	.putExtra("publicwelfareid", publicWelfareEntity.getPublicwelfareid())
				    	.putExtra("typeclass", publicWelfareEntity.getTypeclass()));
					}
					else if(publicWelfareEntity.getTypeclass().equals("4"))
					{
						SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ISSHOWREDPOINTQZJ, "0");
						setIsread("4");
						setRead(publicWelfareEntity.getPublicwelfareid());
				    	startActivity(new Intent(context, PublicWelfareDetailActivity.class)
				    	.putExtra("publicwelfareid", publicWelfareEntity.getPublicwelfareid())
				    	.putExtra("typeclass", publicWelfareEntity.getTypeclass()));
					}
				}
			}

		});
    
	}
    
    @Override
	public void refresh() {
		// The public-account rows are read again too, so pushed articles show.
		if (publicWelfareDao != null)
			setPublicwelfare();
		// The base refresh runs after the rows are reloaded, so it works from the current
		// public-account entities.
		super.refresh();
	}

    /**
     * The DAO update runs on a new thread so the database write stays off the UI thread. Nothing
     * reports when it finishes, so the list is not refreshed by this call.
     */
    protected void setRead(final String publicwelfareid)
    {
    	new Thread()
    	{
    		public void run() {
    			super.run();
    			publicWelfareDao.updatePublicWelfareEntity(publicwelfareid);
    		};
    	}.start();
    }
    
    @Override
	public void setIsread(String typeclass) {
		super.setIsread(typeclass);
	}
    
	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// If the device still has a network, the chat server itself is unreachable; otherwise the
		// message blames the local network.
		if (NetUtils.hasNetwork(getActivity())){
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every row gets the same delete menu, conversations and public-account rows alike.
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // handled is true only for the delete item. deleteMessage becomes the third argument of
	    // deleteConversation.
	    boolean handled = false;
	    boolean deleteMessage = false;
		if (item.getItemId() == R.id.delete_conversation) {
		    deleteMessage = true;
		    handled = true;
		}
		// The header count is subtracted here, just as in onItemClick.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position-conversationListView.getHeaderViewsCount();
		if(conversationListView.getItem(position).getClass() == EMConversation.class)
		{
		EMConversation tobeDeleteCons = ((EMConversation)conversationListView.getItem(position));
		// The conversation, and its invite messages stored under the same user name, are removed.
		// The rows are then reloaded, the list refreshed and the main unread badge updated.
		EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), deleteMessage);
		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
		inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		setPublicwelfare();
		refresh();
		
		// 更新消息未读数
		MainActivity.updateUnreadLabel();
		}else{
			PublicWelfareEntity publicWelfareEntity = (PublicWelfareEntity)conversationListView.getItem(position);
			// Every stored record with this id is deleted. The first slot is cleared, then all
			// slots are reloaded from the database.
			publicWelfareDao.deletePublicWelfareEntityALL(publicWelfareEntity.getPublicwelfareid());
			super.setPublicWelfareEntity(null);
			setPublicwelfare();
			refresh();
		}
		// The delete item is reported as consumed; other items go to the base handler.
		return handled ? true : super.onContextItemSelected(item);
	}
	
	//设置公众号
	public void setPublicwelfare()
	{
		// Types "0" to "4" each fill one slot. A slot gets the entity only if its datetime is
		// neither null nor empty; otherwise it is set to null and that row is hidden.
		// getUnreadCount must return a non-null entity for each type.
		PublicWelfareEntity publicWelfareEntity = publicWelfareDao.getUnreadCount("0");
		if(publicWelfareEntity.getDatetime()!=null&&!"".equals(publicWelfareEntity.getDatetime()))
		{
			super.setPublicWelfareEntity(publicWelfareEntity);
		}else{
			super.setPublicWelfareEntity(null);
		}
		publicWelfareEntity = publicWelfareDao.getUnreadCount("1");
		if(publicWelfareEntity.getDatetime()!=null&&!"".equals(publicWelfareEntity.getDatetime()))
		{
			super.setSchoolPublicWelfareEntity(publicWelfareEntity);
		}else{
			super.setSchoolPublicWelfareEntity(null);
		}
		publicWelfareEntity = publicWelfareDao.getUnreadCount("2");
		if(publicWelfareEntity.getDatetime()!=null&&!"".equals(publicWelfareEntity.getDatetime()))
		{
			super.setQxmPublicWelfareEntity(publicWelfareEntity);
		}else{
			super.setQxmPublicWelfareEntity(null);
		}
		publicWelfareEntity = publicWelfareDao.getUnreadCount("3");
		if(publicWelfareEntity.getDatetime()!=null&&!"".equals(publicWelfareEntity.getDatetime()))
		{
			super.setQzlPublicWelfareEntity(publicWelfareEntity);
		}else{
			super.setQzlPublicWelfareEntity(null);
		}
		publicWelfareEntity = publicWelfareDao.getUnreadCount("4");
		if(publicWelfareEntity.getDatetime()!=null&&!"".equals(publicWelfareEntity.getDatetime()))
		{
			super.setQzjPublicWelfareEntity(publicWelfareEntity);
		}else{
			super.setQzjPublicWelfareEntity(null);
		}
	}
}
