/*
 * Keeps the app's local SQLite cache of contacts, friend remarks, invite messages, group member
 * lists, public-account articles and two preference lists, all behind one shared manager. The
 * methods get a readable or writable database from DbOpenHelper and run a delete, replace, update
 * or raw query on one table, turning cursor rows into domain objects. Contact reads join uers with
 * qquserfriend, so the nickname a contact shows comes from the friend remark written by the
 * qquserfriend methods. Most methods are synchronized on the single instance, and closeDB clears
 * that instance so the next getInstance builds a fresh one.
 */
package com.prividor.qq.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.util.HanziToPinyin;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.domain.InviteMessage;
import com.prividor.qq.domain.RobotUser;
import com.prividor.qq.dto.QqGroupUserDTO;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DB操作
 */
public class DemoDBManager {
	/**
	 * Created eagerly when the class loads, so DemoApplication.getInstance() must already return
	 * the running application at that moment; closeDB sets this back to null.
	 */
	static private DemoDBManager dbMgr = new DemoDBManager();
	private DbOpenHelper dbHelper;

	/**
	 * Private, so instances come only from the static field or getInstance; the helper is looked
	 * up with the application context, never with a caller's context.
	 */
	private DemoDBManager() {
		dbHelper = DbOpenHelper.getInstance(DemoApplication.getInstance().getApplicationContext());
	}

	/**
	 * Builds a new manager only after closeDB has nulled dbMgr; otherwise it returns the one
	 * created at class load. The method is synchronized on the class, so two threads cannot both
	 * build one.
	 */
	public synchronized static DemoDBManager getInstance() {
	    if (dbMgr == null) {
	        dbMgr = new DemoDBManager();
	    }
	    return dbMgr;
	}

	/**
	 * 保存好友list
	 * 
	 * @param contactList
	 */
	synchronized public void saveContactList(List<EaseUser> contactList) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    if (db.isOpen()) {
    	    // Clears the whole uers table first, so after the loop it holds only the users in
    	    // contactList; an empty list leaves the table empty.
    	    db.delete("uers", null, null);
            for (EaseUser user : contactList) {
                ContentValues values = new ContentValues();
                values.put("username", user.getUsername());
                // A null nick or avatar is simply not put into the row, rather than being written
                // as an explicit null.
                if(user.getNick() != null)
                    values.put("nick", user.getNick());
                if(user.getAvatar() != null)
                    values.put("avatar", user.getAvatar());
                // replace inserts the row, or overwrites a row whose key conflicts with it.
                db.replace("uers", null, values);
            }
	    }
	}
	
	/**
	 * 获取好友list
	 * 
	 * @return
	 */
	synchronized public Map<String, EaseUser> getContactList() {
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Map<String, EaseUser> users = new HashMap<String, EaseUser>();
	    if (db.isOpen()) {
            // The nick column comes from qquserfriend.comment joined on phonenum = username, not
            // from uers.nick, so a user with no matching friend row gets a null nick. If several
            // friend rows share the phone number, each yields a row here and the last one read
            // wins in the map.
            Cursor cursor = db.rawQuery("select  T1.username, T2.comment as nick, T1.avatar from uers"
                    + " T1 left join qquserfriend T2 on T1.username = T2.phonenum", null);
	        while (cursor.moveToNext()) {
	            String username = cursor.getString(cursor.getColumnIndex("username"));
	            String nick = cursor.getString(cursor.getColumnIndex("nick"));
	            String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
	            EaseUser user = new EaseUser(username);
	            user.setNick(nick);
	            user.setAvatar(avatar);
	            //init the user's initial letters
	            String headerName = null;
	            // The initial letter is computed from the nick when it is non-empty, else from the
	            // username, and it is used to group the contact under a letter.
	            if (!TextUtils.isEmpty(user.getNick())) {
	                headerName = user.getNick();
	            } else {
	                headerName = user.getUsername();
	            }
	            // These four fixed usernames get an empty initial letter instead of a computed
	            // one.
	            if (username.equals("item_new_friends") || username.equals("item_groups") || username.equals("item_chatroom") || username.equals("item_robots")) {
	                user.setInitialLetter("");
	            } else if (Character.isDigit(headerName.charAt(0))) {
	                user.setInitialLetter("#");
	            } else {
	                headerName = headerName.replaceAll(" ", "");
	                // The letter is the upper-cased first character of the target of the first
	                // token HanziToPinyin returns for the first character. A result that is not a
	                // to z after lower-casing, such as a punctuation mark, falls back to "#". A
	                // name made only of spaces becomes empty here, and substring(0, 1) then
	                // throws.
	                user.setInitialLetter(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
	                char header = user.getInitialLetter().toLowerCase().charAt(0);
	                if (header < 'a' || header > 'z') {
	                    user.setInitialLetter("#");
	                }
	            }
	            // Keyed by username, so later rows with the same username replace earlier ones.
	            users.put(username, user);
	        }
	        cursor.close();
	    }
        return users;
	}
	
	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	synchronized public void deleteContact(String username){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    if (db.isOpen()) {
            // Removes only the uers row; any qquserfriend row holding this user's remark stays.
            db.delete("uers", "username = ?", new String[]{username});
        }
	}

	/**
	 * 保存一个联系人
	 * 
	 * @param user
	 */
	synchronized public void saveContact(EaseUser user){
	    // Single-row counterpart of saveContactList that does not clear the table; an existing row
	    // with a conflicting key is overwritten.
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("username", user.getUsername());
	    if (user.getNick() != null) {
            values.put("nick", user.getNick());
        }
        if (user.getAvatar() != null) {
            values.put("avatar", user.getAvatar());
        }
	    if(db.isOpen()){
	        db.replace("uers", null, values);
	    }
	}

    /**
     * Stored in the disabled_groups column of pref through setList's '$'-joined format.
     */
    public void setDisabledGroups(List<String> groups){
        setList("disabled_groups", groups);
    }

    public List<String> getDisabledGroups(){
        return getList("disabled_groups");
    }

    /**
     * Stored in the disabled_ids column of pref in the same '$'-joined format.
     */
    public void setDisabledIds(List<String> ids){
        setList("disabled_ids", ids);
    }

    public List<String> getDisabledIds(){
        return getList("disabled_ids");
    }

    /**
     * Each entry gets a trailing '$', e.g. ["g1", "g2"] becomes "g1$g2$". An empty list stores "",
     * and a null list throws NullPointerException. An entry that itself contains '$' comes back
     * from getList as several entries.
     */
    synchronized private void setList(String column, List<String> strList){
        StringBuilder strBuilder = new StringBuilder();

        for (String hxid:strList) {
            strBuilder.append(hxid).append("$");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(column, strBuilder.toString());

            // The update has no where clause, so it writes every row of pref (it has one row).
            db.update("pref", values, null, null);
        }
    }

    /**
     * Reads the column from the first pref row. It returns null, not an empty list, when there is
     * no row or the value is null or "". The column name is concatenated into the SQL, and it is
     * only ever given the two fixed names used by the wrappers above.
     */
    synchronized private List<String> getList(String column){
        List<String> list = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select " + column + " from pref",null);
        if(cursor.moveToFirst()){
            String strVal = cursor.getString(0);
                if(strVal == null||strVal.equals("")){
                    cursor.close();
                    return list;
                }

                cursor.close();
                // entries are stored separated by a literal '$'
                String[] array = strVal.split("\\$");

                if(array != null && array.length > 0){
                    list = new ArrayList<String>();
                    for(String str : array){
                        list.add(str);
                    }
            }
        }
        else{
            cursor.close();
        }


        return list;
    }

	/**
	 * Returns the new row's id, or -1 when the database is not open. Status is stored as its enum
	 * ordinal, so rows already saved depend on the order of InviteMesageStatus constants staying
	 * the same.
	 */
	synchronized public Integer saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int id = -1;

		if (db.isOpen()) {
			ContentValues values = new ContentValues();

			values.put("username", message.getFrom());
			values.put("groupid", message.getGroupId());
			values.put("groupname", message.getGroupName());
			values.put("reason", message.getReason());
			values.put("time", message.getTime());
			values.put("status", message.getStatus().ordinal());

			db.insert("new_friends_msgs", null, values);

            // last_insert_rowid() is per connection, so it is read straight after the insert while
            // this method still holds the lock. The query yields that value once per table row,
            // and only the first is read.
            Cursor cursor = db.rawQuery("select last_insert_rowid() from new_friends_msgs",null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            cursor.close();
        }
		
		return id;
	}
	
	/**
	 * The caller chooses which columns change; msgId is the id returned by saveMessage or read
	 * back by getMessagesList.
	 */
	synchronized public void updateMessage(int msgId,ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    if (db.isOpen()) {
	        db.update("new_friends_msgs", values, "id = ?", new String[]{String.valueOf(msgId)});
	    }
	}

    public void updateMessageAvatar(int msgId,String avatar) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Both the avatar and the id are bound as arguments; the id is passed as its string
            // form.
            db.execSQL("update new_friends_msgs set avatar = ? where id=?",new String[]{avatar, String.valueOf(msgId)});
        }
    }


	synchronized public List<InviteMessage> getMessagesList(){
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        if(db.isOpen()){
		    // Each InviteMessage carries its row id, which is what updateMessage,
		    // updateMessageAvatar and deleteMessageById take.
		    Cursor cursor = db.rawQuery("select * from new_friends_msgs desc", null);

	        while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String from = cursor.getString(cursor.getColumnIndex("username"));
				String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
				String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
				String reason = cursor.getString(cursor.getColumnIndex("reason"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				int status = cursor.getInt((cursor.getColumnIndex("status")));
				String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				msg.setId(id);
				msg.setFrom(from);
				msg.setGroupId(groupid);
				msg.setGroupName(groupname);
				msg.setReason(reason);
				msg.setTime(time);
                msg.setAvatar(avatar);

				// Maps the stored ordinal back to a constant by comparison. An ordinal that
				// matches none of these six leaves the message's status unset.
				if (status == InviteMessage.InviteMesageStatus.BEINVITEED.ordinal()) {
					msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				} else if (status == InviteMessage.InviteMesageStatus.BEAGREED.ordinal()) {
					msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
				} else if (status == InviteMessage.InviteMesageStatus.BEREFUSED.ordinal()) {
					msg.setStatus(InviteMessage.InviteMesageStatus.BEREFUSED);
				} else if (status == InviteMessage.InviteMesageStatus.AGREED.ordinal()) {
					msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
				} else if (status == InviteMessage.InviteMesageStatus.REFUSED.ordinal()) {
					msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
				} else if (status == InviteMessage.InviteMesageStatus.BEAPPLYED.ordinal())
                    msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
				msgs.add(msg);
	        }
	        cursor.close();
        }
		return msgs;
	}
	
	/**
	 * Removes every message from that sender; deleteMessageById below removes a single row.
	 */
	synchronized public void deleteMessage(String from){
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("new_friends_msgs", "username = ?", new String[]{from});
        }
	}
	public void deleteMessageById(int id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("new_friends_msgs", "id = ?", new String[]{String.valueOf(id)});
		}
	}
    /**
     * Reads unreadMsgCount from the first row only, and returns 0 when the table is empty or the
     * database is not open.
     */
    synchronized int getUnreadNotifyCount() {
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select unreadMsgCount from new_friends_msgs", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }
    
    /**
     * The update has no where clause, so the count goes to every row, which keeps the first row
     * read by getUnreadNotifyCount current. When the table has no rows, nothing is stored.
     */
    synchronized void setUnreadNotifyCount(int count){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("unreadMsgCount", count);
            db.update("new_friends_msgs", values, null, null);
        }
	}
    
    /**
     * Closes the helper's database and drops the shared instance, so the next getInstance creates
     * a new manager, which asks DbOpenHelper.getInstance for a helper again.
     */
    public synchronized void closeDB(){
        if(dbHelper != null){
            dbHelper.closeDB();
        }
        dbMgr = null;
    }

	/**
	 * 保存Robot list
	 *
	 * @param robotList
	 */
	synchronized public void saveRobotList(List<RobotUser> robotList) {
		// Clears every robots row, across all groups, then writes the list without any
		// easegroupid.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("robots", null, null);
			for (RobotUser item : robotList) {
				ContentValues values = new ContentValues();
				values.put("username", item.getUsername());
				if(item.getNick() != null)
					values.put("nick", item.getNick());
				if(item.getAvatar() != null)
					values.put("avatar", item.getAvatar());
				db.replace("robots", null, values);
			}
		}
	}

	/**
	 * 保存Robot list
	 *
	 * @param qqGroupUserDTOList
	 */
	synchronized public void saveRobotListQqGroupUserDTO(List<QqGroupUserDTO> qqGroupUserDTOList) {
		// Also clears every robots row, but stores each member's easegroupid so getRobotList can
		// group them.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("robots", null, null);
			for (QqGroupUserDTO item : qqGroupUserDTOList) {
				ContentValues values = new ContentValues();
				values.put("username", item.getUsername());
				values.put("easegroupid", item.getEasegroupid());
				if(item.getNick() != null)
					values.put("nick", item.getNick());
				if(item.getAvatar() != null)
					values.put("avatar", item.getAvatar());
				db.replace("robots", null, values);
			}
		}
	}
	/**
	 * 删除一个老的群列表，保存一个新的群列表
	 *
	 * @param qqGroupUserDTOList
	 */
	synchronized public void deleteAndSaveNewRobotListQqGroupUserDTO(List<QqGroupUserDTO> qqGroupUserDTOList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Only the rows of the first item's group are deleted, so the list is expected to hold
			// members of one group, and rows for other groups stay. An empty list throws
			// IndexOutOfBoundsException at get(0).
			db.execSQL("delete from robots where easegroupid=?",new String[]{qqGroupUserDTOList.get(0).getEasegroupid()});
			for (QqGroupUserDTO item : qqGroupUserDTOList) {
				ContentValues values = new ContentValues();
				values.put("username", item.getUsername());
				values.put("easegroupid", item.getEasegroupid());
				if(item.getNick() != null)
					values.put("nick", item.getNick());
				if(item.getAvatar() != null)
					values.put("avatar", item.getAvatar());
				db.replace("robots", null, values);
			}
		}
	}
	/**
	 * 获取Robot list
	 */
	synchronized public Map<String, Map<String,RobotUser>> getRobotList() {
		// Returns a map from group id to a map from username to RobotUser. It first collects the
		// distinct easegroupid values with a group-by query, then queries each group's rows in
		// turn.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String,Map<String, RobotUser>> users1 = new HashMap<String,Map<String, RobotUser>>();
		if (db.isOpen()) {
			Cursor cursor=null;
			//获取不同的group
			List<String> groupidlist = new ArrayList<String>();
			Cursor cursorgroup = db.rawQuery("select * from robots group by easegroupid", null);
			while (cursorgroup.moveToNext()) {
				String groupid = cursorgroup.getString(cursorgroup.getColumnIndex("easegroupid"));
				groupidlist.add(groupid);
			}

			for(String singleid:groupidlist){
				 Map<String, RobotUser> users = null;
				 // The previous group's cursor is closed before the variable is reused; the last
				 // one is closed after the loop.
				 if(cursor != null)
					 cursor.close();
				 cursor = db.rawQuery("select * from robots where easegroupid =?", new String[]{singleid});
				// users stays null when a group's query returns no rows, and that null is still
				// put into the outer map.
				if(cursor.getCount() > 0){
					 users = new HashMap<String, RobotUser>();
				}
				while (cursor.moveToNext()) {
						String username = cursor.getString(cursor.getColumnIndex("username"));
						String nick = cursor.getString(cursor.getColumnIndex("nick"));
						String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
						RobotUser user = new RobotUser(username);
						user.setNick(nick);
						user.setAvatar(avatar);
						//init the user's initial letters
						String headerName = null;
						if (!TextUtils.isEmpty(user.getNick())) {
							headerName = user.getNick();
						} else {
							headerName = user.getUsername();
						}
						// Same initial-letter rules as getContactList: a digit gives "#",
						// otherwise the first pinyin letter, with "#" as the fallback. Here there
						// is no special case for the fixed usernames.
						if (Character.isDigit(headerName.charAt(0))) {
							user.setInitialLetter("#");
						} else {
							headerName = headerName.replaceAll(" ", "");
							user.setInitialLetter(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
							char header = user.getInitialLetter().toLowerCase().charAt(0);
							if (header < 'a' || header > 'z') {
								user.setInitialLetter("#");
							}
						}
						users.put(username, user);
					}
				users1.put(singleid,users);
			}
			if(cursor != null)
				cursor.close();
			cursorgroup.close();
		}

		return users1;
	}

	/**
	 * 保存一个PublicWelfareEntity
	 *
	 * @param entity
	 */
	synchronized public void savePublicWelfareEntity(PublicWelfareEntity entity){
		// replace overwrites an existing row whose key conflicts, so saving the same article again
		// updates it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put("userid", entity.getUserid());
			values.put("id", entity.getId());
			values.put("publicwelfareid", entity.getPublicwelfareid());
			values.put("title", entity.getTitle());
			values.put("time", entity.getTime());
			values.put("titleimg", entity.getTitleimg());
			values.put("describe", entity.getDescribe());
			values.put("contenturl", entity.getContenturl());
			values.put("isread", entity.getIsread());
			values.put("datetime", entity.getDatetime());
			values.put("publicwelfarename", entity.getPublicwelfarename());
			values.put("publicwelfareimg", entity.getPublicwelfareimg());
			values.put("typeclass", entity.getTypeclass());
			values.put("type", entity.getType());
			values.put("adduserid", entity.getAdduserid());
			db.replace("publicwelfare", null, values);
		}
	}

	/**
	 * 删除PublicWelfareEntity
	 *
	 * @param id
	 */
	synchronized public void deletePublicWelfareEntity(String id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes one article by its id; deletePublicWelfareEntityAll deletes every article of
			// an account.
			db.delete("publicwelfare","id = ?", new String[] {id});
		}
	}

	/**
	 * 根据公众id删除公众号缓存
	 * @param publicwelfareid
	 */
	synchronized public void deletePublicWelfareEntityAll(String publicwelfareid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("publicwelfare","publicwelfareid = ?", new String[] {publicwelfareid});
		}
	}

	/**
	 * 将PublicWelfareEntity标为已读
	 *
	 * @param publicwelfareid
	 */
	synchronized public void updatePublicWelfareEntity(String publicwelfareid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Only rows still marked '0' for that account change to '1', so read rows are left
			// untouched.
			db.execSQL("update publicwelfare set isread = '1' where isread='0' and publicwelfareid = ?", new String[] {publicwelfareid});
		}
	}

	/**
	 * 删除PublicWelfareEntity
	 *
	 * @param publicwelfareid
	 */
	synchronized public void deletePublicWelfareEntityALL(String publicwelfareid){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes the same rows as deletePublicWelfareEntityAll, through execSQL rather than
			// delete().
			db.execSQL("delete from publicwelfare where publicwelfareid=?", new String[] {publicwelfareid});
		}
	}


	/**
	 * 获取PublicWelfareEntity List
	 *
	 * @param publicwelfareid
	 */
	synchronized public List<PublicWelfareEntity> getPublicWelfareEntityList(String publicwelfareid,int pageSize,int pageIndex){
		List<PublicWelfareEntity> publicWelfareEntityList = new ArrayList<PublicWelfareEntity>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			// pageIndex counts from 1. For example, pageSize 10 and pageIndex 3 give Limit 10
			// Offset 20, which is the 21st to 30th newest rows by datetime. The two numbers are
			// formatted into the SQL; only publicwelfareid is bound.
			String sql = "select * from publicwelfare where publicwelfareid = ? " +
					"order by datetime desc  Limit " +
					String.valueOf(pageSize)+" Offset " +
					String.valueOf((pageIndex-1)*pageSize);
			Cursor cursor = db.rawQuery(sql, new String[]{publicwelfareid});
			while (cursor.moveToNext()) {
				PublicWelfareEntity publicWelfareEntity = new PublicWelfareEntity();
				// userid is not read back, so the returned entities leave it unset.
				publicWelfareEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
				publicWelfareEntity.setPublicwelfareid(cursor.getString(cursor.getColumnIndex("publicwelfareid")));
				publicWelfareEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				publicWelfareEntity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				publicWelfareEntity.setTitleimg(cursor.getString(cursor.getColumnIndex("titleimg")));
				publicWelfareEntity.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
				publicWelfareEntity.setContenturl(cursor.getString(cursor.getColumnIndex("contenturl")));
				publicWelfareEntity.setIsread(cursor.getString(cursor.getColumnIndex("isread")));
				publicWelfareEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				publicWelfareEntity.setPublicwelfarename(cursor.getString(cursor.getColumnIndex("publicwelfarename")));
				publicWelfareEntity.setPublicwelfareimg(cursor.getString(cursor.getColumnIndex("publicwelfareimg")));
				publicWelfareEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
				publicWelfareEntity.setTypeclass(cursor.getString(cursor.getColumnIndex("typeclass")));
				publicWelfareEntity.setAdduserid(cursor.getString(cursor.getColumnIndex("adduserid")));
				publicWelfareEntityList.add(publicWelfareEntity);
			}
			cursor.close();
		}
		return publicWelfareEntityList;
	}

	/**
	 * 获取PublicWelfareEntity 未读数量
	 *
	 */
	synchronized public PublicWelfareEntity getUnreadCount(Context context,String typeclass){
		String unreadcount = "";
		// Typeclasses "0" to "4" each read their own SharedPreferences key, and any other value
		// keeps the count "". The cast expects a String to be stored under that key.
		if(typeclass.equals("0")){
			unreadcount = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.ISSHOWREDPOINT);
		}else if(typeclass.equals("1")){
			unreadcount = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.ISSHOWREDPOINTSCHOLL);
		}else if(typeclass.equals("2")){
			unreadcount = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.ISSHOWREDPOINTQXM);
		}else if(typeclass.equals("3")){
			unreadcount = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.ISSHOWREDPOINTQZL);
		}else if(typeclass.equals("4")){
			unreadcount = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.ISSHOWREDPOINTQZJ);
		}


		PublicWelfareEntity publicWelfareEntity = new PublicWelfareEntity();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			StringBuilder sql = new StringBuilder();
			// count(*) with no group by always yields exactly one row, so the loop below runs
			// once. When nothing matches, the other columns are null. The SQL count is never read,
			// because the entity's unread count is the SharedPreferences value set at the end.
			sql.append(" select count(*) as unreadcount,describe,datetime,title,typeclass,publicwelfareid,publicwelfarename from publicwelfare where typeclass=? ");
			// Typeclasses other than "0" and "1" are also filtered by userid, taken from the
			// QqUserInfo stored under SYSUSERINFO, so that object must be present before calling.
			if(!typeclass.equals("0")&&!typeclass.equals("1")) {
				sql.append(" and userid=? ");
			}
			sql.append(" order by datetime desc ");
			String sqlstring = sql.toString();
			Cursor cursor;
			// Repeats the test above so that the number of bound arguments matches the
			// placeholders in the SQL.
			if(!typeclass.equals("0")&&!typeclass.equals("1")) {
				QqUserInfo qquserinfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
				cursor = db.rawQuery(sqlstring, new String[]{typeclass,qquserinfo.getUserid()});
			}else{
				cursor = db.rawQuery(sqlstring, new String[]{typeclass});
			}
			while (cursor.moveToNext()) {
				publicWelfareEntity.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
				publicWelfareEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				publicWelfareEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				publicWelfareEntity.setTypeclass(cursor.getString(cursor.getColumnIndex("typeclass")));
				publicWelfareEntity.setPublicwelfareid(cursor.getString(cursor.getColumnIndex("publicwelfareid")));
				publicWelfareEntity.setPublicwelfarename(cursor.getString(cursor.getColumnIndex("publicwelfarename")));
			}
			cursor.close();
		}
		publicWelfareEntity.setUnreadcount(unreadcount);

		return publicWelfareEntity;

	}

	/**
	 * 获取PublicWelfareEntity List
	 *
	 */
	synchronized public List<PublicWelfareEntity> getPublicWelfareEntityList(String typeclass){
		List<PublicWelfareEntity> publicWelfareEntityList = new ArrayList<PublicWelfareEntity>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			StringBuilder sql = new StringBuilder();
			sql.append(" select t1.*, ");
			sql.append(" \t    t3.unreadcount ");
			// The result has one row per publicwelfareid of this typeclass, newest datetime first.
			// The LEFT JOIN adds that account's count of rows with isread '0', counted across all
			// typeclasses; an account with no unread rows gets a null unreadcount.
			sql.append(" from (select t4.* from publicwelfare t4 where typeclass=? ORDER BY t4.datetime asc)  t1  ");
			sql.append(" LEFT JOIN ");
			sql.append(" \t(select count(*) as unreadcount,t2.publicwelfareid  ");
			sql.append(" \t\t\t\tfrom publicwelfare t2 where t2.isread = '0' group by publicwelfareid) t3 ");
			sql.append(" ON t1.publicwelfareid = t3.publicwelfareid ");
			sql.append(" GROUP BY t1.publicwelfareid ");
			sql.append(" ORDER BY t1.datetime desc ");
			Cursor cursor = db.rawQuery(sql.toString(), new String[]{typeclass});
			while (cursor.moveToNext()) {
				PublicWelfareEntity publicWelfareEntity = new PublicWelfareEntity();
				// Unlike the paged list, type, typeclass and adduserid are not copied here.
				publicWelfareEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
				publicWelfareEntity.setPublicwelfareid(cursor.getString(cursor.getColumnIndex("publicwelfareid")));
				publicWelfareEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				publicWelfareEntity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				publicWelfareEntity.setTitleimg(cursor.getString(cursor.getColumnIndex("titleimg")));
				publicWelfareEntity.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
				publicWelfareEntity.setContenturl(cursor.getString(cursor.getColumnIndex("contenturl")));
				publicWelfareEntity.setIsread(cursor.getString(cursor.getColumnIndex("isread")));
				publicWelfareEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				publicWelfareEntity.setPublicwelfarename(cursor.getString(cursor.getColumnIndex("publicwelfarename")));
				publicWelfareEntity.setPublicwelfareimg(cursor.getString(cursor.getColumnIndex("publicwelfareimg")));
				publicWelfareEntity.setUnreadcount(cursor.getString(cursor.getColumnIndex("unreadcount")));
				publicWelfareEntityList.add(publicWelfareEntity);
			}
			cursor.close();
		}
		return publicWelfareEntityList;
	}


	/**
	 * save user_friend  list
	 *
	 * @param qqUserFriendList
	 */
	synchronized public void saveQqUserFriendList(List<QqUserFriend> qqUserFriendList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Clears all qquserfriend rows, for every userId, before writing, so only this list
			// remains. These comment values become the contact nicks in getContactList.
			db.delete("qquserfriend", null, null);
			for (QqUserFriend qqUserFriend : qqUserFriendList) {
				ContentValues values = new ContentValues();
				values.put("id", qqUserFriend.getID());
				values.put("userId", qqUserFriend.getUserId());
				values.put("friendId", qqUserFriend.getFriendId());
				values.put("islookcircle", qqUserFriend.getIslookcircle());
				values.put("ctime", qqUserFriend.getCtime());
				values.put("comment", qqUserFriend.getComment());
				values.put("phonenum", qqUserFriend.getPhonenum());
				values.put("ismemo", qqUserFriend.getIsmemo());
				db.replace("qquserfriend", null, values);
			}
		}
	}


	/**
	 * update QqUserFriend
	 *
	 * @param qqUserFriend
	 */
	public void updateQqUserFriend(QqUserFriend qqUserFriend){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Deletes any row with the same userId and phonenum first, so a changed id does not
			// leave the old row behind, then writes the new one. These are the same steps as
			// saveQqUserFriend.
			db.execSQL("delete from qquserfriend where userId"
					+"=? and phonenum=?", new String[] {qqUserFriend.getUserId(),qqUserFriend.getPhonenum()});
			ContentValues values = new ContentValues();
			values.put("id", qqUserFriend.getID());
			values.put("userId", qqUserFriend.getUserId());
			values.put("friendId", qqUserFriend.getFriendId());
			values.put("islookcircle", qqUserFriend.getIslookcircle());
			values.put("ctime", qqUserFriend.getCtime());
			values.put("comment", qqUserFriend.getComment());
			values.put("phonenum", qqUserFriend.getPhonenum());
			values.put("ismemo", qqUserFriend.getIsmemo());
			db.replace("qquserfriend", null, values);
		}
	}

	/**
	 * 获取QqUserFriend List
	 *
	 *  @param userid
	 *  @param phonenum
	 *
	 */
	synchronized public List<QqUserFriend> getQqUserFriendList(String userid,String phonenum){
		List<QqUserFriend> qqUserFriendList = new ArrayList<QqUserFriend>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			StringBuilder sql = new StringBuilder();
			sql.append(" select * from qquserfriend");
			sql.append(" where userId = ? ");
			Cursor cursor;
			// A null or empty phonenum drops the phone filter and returns all of that user's
			// friends.
			if(phonenum == null || phonenum.equals("")) {
				cursor = db.rawQuery(sql.toString(), new String[]{userid});
			}else{
				sql.append(" and phonenum = ? ");
				cursor = db.rawQuery(sql.toString(), new String[]{userid,phonenum});
			}
			while (cursor.moveToNext()) {
				QqUserFriend qqUserFriend = new QqUserFriend();
				qqUserFriend.setID(cursor.getString(cursor.getColumnIndex("id")));
				qqUserFriend.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				qqUserFriend.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
				qqUserFriend.setIslookcircle(cursor.getString(cursor.getColumnIndex("islookcircle")));
				qqUserFriend.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
				qqUserFriend.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				qqUserFriend.setPhonenum(cursor.getString(cursor.getColumnIndex("phonenum")));
				qqUserFriend.setIsmemo(cursor.getString(cursor.getColumnIndex("ismemo")));
				qqUserFriendList.add(qqUserFriend);
			}
			cursor.close();
		}
		return qqUserFriendList;
	}

	/**
	 * 获取QqUserFriend
	 *  @param userid
	 */
	synchronized public QqUserFriend getQqUserFriend(String userid,String phonenum){
		// Runs the same query as getQqUserFriendList but keeps only one result.
		List<QqUserFriend> qqUserFriendList = new ArrayList<QqUserFriend>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()) {
			StringBuilder sql = new StringBuilder();
			sql.append(" select * from qquserfriend");
			sql.append(" where userId = ? ");
			Cursor cursor;
			if(phonenum == null || phonenum.equals("")) {
				cursor = db.rawQuery(sql.toString(), new String[]{userid});
			}else{
				sql.append(" and phonenum = ? ");
				cursor = db.rawQuery(sql.toString(), new String[]{userid,phonenum});
			}
			while (cursor.moveToNext()) {
				QqUserFriend qqUserFriend = new QqUserFriend();
				qqUserFriend.setID(cursor.getString(cursor.getColumnIndex("id")));
				qqUserFriend.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				qqUserFriend.setFriendId(cursor.getString(cursor.getColumnIndex("friendId")));
				qqUserFriend.setIslookcircle(cursor.getString(cursor.getColumnIndex("islookcircle")));
				qqUserFriend.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
				qqUserFriend.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				qqUserFriend.setPhonenum(cursor.getString(cursor.getColumnIndex("phonenum")));
				qqUserFriend.setIsmemo(cursor.getString(cursor.getColumnIndex("ismemo")));
				qqUserFriendList.add(qqUserFriend);
			}
			cursor.close();
		}
		// Returns the first row the query yields, or null when none match or the database is not
		// open.
		if(qqUserFriendList.size() > 0){
			return qqUserFriendList.get(0);
		}else{
			return null;
		}
	}

	/**
	 * 保存一个QqUserFriend
	 *
	 * @param entity
	 */
	synchronized public void saveQqUserFriend(QqUserFriend entity){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.execSQL("delete from qquserfriend where userId"
					+"=? and phonenum=?", new String[] {entity.getUserId(),entity.getPhonenum()});
			ContentValues values = new ContentValues();
			values.put("id", entity.getID());
			values.put("userId", entity.getUserId());
			values.put("friendId", entity.getFriendId());
			values.put("islookcircle", entity.getIslookcircle());
			values.put("ctime", entity.getCtime());
			values.put("comment", entity.getComment());
			values.put("phonenum", entity.getPhonenum());
			values.put("ismemo", entity.getIsmemo());
			db.replace("qquserfriend", null, values);
		}
	}

	/**
	 * 删除QqUserFriend
	 *
	 * @param userid
	 * @param phonenum
	 */
	synchronized public void deleteQqUserFriend(String userid,String phonenum){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Both userId and phonenum must match exactly; no other tables are touched, so the
			// uers row for that phone number stays.
			db.execSQL("delete from qquserfriend where userId=? and phonenum=?", new String[] {userid,phonenum});
		}
	}
}
