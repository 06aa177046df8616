/*
 * Persists app data in Android SharedPreferences in two ways. Plain strings go through saveToFile
 * and come back through getFromFile or getFromFileByDefault, all sharing the single file named by
 * SETTING_FILE. Objects go through saveObject, which Java-serialises them, Base64-encodes the
 * bytes and stores the text under the key in a preferences file named after that same key.
 * getObject reverses this using the same name, and deleteObject wipes such a file. Every write
 * uses commit, so it finishes before the call returns.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class SharedPreferencesUtil {

	public static final String SETTING_FILE="setting_file";
	/**
	 * Key strings for settings. They are public static but not final, so any code can reassign one
	 * at runtime and move where later reads and writes go.
	 */
	public static class name{
		public static String REGISTRATIONID="registrationid";
		public static String HOMEWORKRECORDID="homeworkrecordid";
		public static String NOTICERECORDID="noticerecordid";
		public static String LEAVEHOMEWORKID="leavehomeworkid";
		public static String USERIDENTITY="useridentity";
		public static String SYSUSERINFO="sysUserInfo";
		public static String CREATECLASS="createclass";
		public static String WORKHOMEWORK="workhomework";
		public static String ALLCITY="allcity";
		public static String HOTCITY="hotcity";
		public static String GENERALGROUP="generalgroup";
		public static String SCHOOLTYPE="schooltype";
		public static String ALLSUBJECT="allsubject";
		public static String PUBLICWELFEARLIST="publicwelfearlist";
		public static String SCHOOLPUBLICWELFEARLIST="schoolpublicwelfearlist";
		public static String ISSHOWREDPOINT="isshowredpoint";
		public static String ISSHOWREDPOINTSCHOLL="isshowredpointScholl";
		public static String ISSHOWREDPOINTQXM="isshowredpointQxm";
		public static String ISSHOWREDPOINTQZL="isshowredpointQzl";
		public static String ISSHOWREDPOINTQZJ="isshowredpointQzj";
		public static String TIMETABLE="timetable";
		public static String OA="oa";
		public static String PHONECONTACTS="phonecontacts";
		public static String SMARTCITY="smartcity";
		public static String EXTRASYSLISTDTOLIST="extraSysListDTOlist";

	}
	
	public static void saveToFile(Context context,String key,String value) {  
	    // Mode 0 is the value of Context.MODE_PRIVATE. The commit below writes synchronously, and
	    // its boolean success result is ignored.
	    SharedPreferences pref = context.getSharedPreferences(SETTING_FILE, 0);  
	    SharedPreferences.Editor editor = pref.edit();  
	    editor.putString(key, value);  
	    editor.commit();  
	}  
	  
	public static String getFromFile(Context context,String key) {  
	    SharedPreferences pref = context.getSharedPreferences(SETTING_FILE, 0);  
	    // A missing key yields "", so callers cannot tell an absent key from one saved as an empty
	    // string.
	    return pref.getString(key,"");  
	}

	public static String getFromFileByDefault(Context context,String key,String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(SETTING_FILE, 0);
		return pref.getString(key,defaultValue);
	}
	/**
	 * 保存对象(需要实现接口Serializable)
	 *
	 * @param ctx
	 *            ：上下文
	 * @param key
	 *            ：key
	 * @param obj
	 *            ：保存的对象
	 *
	 */
	public static void saveObject(Context ctx, String key, Object obj) {
		// A null context or null object makes the call a silent no-op; any value saved earlier
		// under the key stays in place.
		if (ctx != null && obj != null) {

			// Each object gets its own preferences file named by the key, separate from
			// SETTING_FILE, so deleteObject(ctx, key) clears exactly this object.
			SharedPreferences preferences = ctx.getSharedPreferences(key,
					Context.MODE_PRIVATE);
			// 创建字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// A NotSerializableException from writeObject is an IOException, so an object that
				// is not Serializable is silently left unsaved by the empty catch.
				ObjectOutputStream oos = new ObjectOutputStream(
						baos);
				// 将对象放到OOS中
				oos.writeObject(obj);// writeObject 将对象转换为byte数组
				// 将对象转换成byte数组，并将其进行base64位编码
				String objectBase64 = new String(Base64.encodeBase64(baos
						.toByteArray()));
				// 将base64位编码后的数据写到本地文件中
				SharedPreferences.Editor editor = preferences.edit();
				// Base64 output is ASCII only, so turning it into a String with the default
				// charset loses nothing.
				editor.putString(key, objectBase64);
				editor.commit();
			} catch (IOException e) {

			}

		}
	}
	/**
	 * 获取对象(需要实现接口Serializable)
	 * objectName：文件名及对象名称
	 */
	public static Object getObject(Context ctx, String objectName) {

		if (ctx == null) {
			return null;
		}

		Object object = null;
		// The name must equal the key given to saveObject, because both the file and the entry
		// inside it are named by it.
		SharedPreferences preferences = ctx.getSharedPreferences(objectName,
				Context.MODE_PRIVATE);
		// 将base64编码后的字符串读出来，并对其进行解码，转换为 数据流
		String objectBase64 = preferences.getString(objectName, "");
		// 读取字节
		byte[] base64 = Base64.decodeBase64(objectBase64.getBytes());

		try {
			// When nothing was saved, the empty string decodes to zero bytes. The
			// ObjectInputStream constructor then fails reading the stream header with an
			// EOFException, which is caught as an IOException, printed, and leaves null.
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis = new ObjectInputStream(bais);
			try {
				object = bis.readObject();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null covers a missing entry, corrupt data and an unknown class alike. Callers must cast
		// a non-null result to the type they saved.
		return object;
	}
	/**
	 * 清空指定的SharedPreferences文件
	 */
	public static void deleteObject(Context ctx, String sharedPreferenceskey) {
		// ctx must be non-null here; this method has no null guard.
		SharedPreferences preferences = ctx.getSharedPreferences(sharedPreferenceskey,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			preferences.edit().clear().commit();
		}

	}

}
