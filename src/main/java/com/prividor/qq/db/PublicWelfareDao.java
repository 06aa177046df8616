/*
 * Forwards every public welfare read and write to the shared DemoDBManager instance. It also holds
 * the column names that DbOpenHelper uses to define the publicwelfare table. The delete-all,
 * update and deleteALL methods are synchronized on the DAO object, which only orders calls made
 * through the same instance.
 */
package com.prividor.qq.db;

import android.content.Context;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.DemoApplication;

import java.util.List;

/**
 * Column names for the publicwelfare table, which DbOpenHelper builds from these constants. A
 * rename reaches only new databases, as onUpgrade only creates this table where it is missing.
 */
public class PublicWelfareDao {
    private Context context;

    public static final String PUBLIC_WELFARE_TABLE_NAME = "publicwelfare";
    public static final String USERID = "userid";
    public static final String ID = "id";
    public static final String PUBLICWELFAREID = "publicwelfareid";
    public static final String TITLE = "title";
    public static final String TIME = "time";
    public static final String TITLEIMG = "titleimg";
    public static final String DESCRIBE = "describe";
    /**
     * The constant's name lacks the final letter of its column name, contenturl; code refers to
     * the column through this constant.
     */
    public static final String CONTENTUR = "contenturl";
    public static final String DATETIME = "datetime";
    public static final String PUBLICWELFARENAME = "publicwelfarename";
    public static final String PUBLICWELFAREIMG = "publicwelfareimg";
    public static final String TYPECLASS = "typeclass";
    public static final String TYPE = "type";
    public static final String ADDUSERID = "adduserid";
    public static final String ISREAD = "isread";


    public PublicWelfareDao(Context context) {
        this.context = context;
    }

    public void savePublicWelfareEntity(PublicWelfareEntity publicWelfareEntity) {
        DemoDBManager.getInstance().savePublicWelfareEntity(publicWelfareEntity);
    }

    public void deletePublicWelfareEntity(String id) {
        DemoDBManager.getInstance().deletePublicWelfareEntity(id);
    }

    /**
     * Differs from deletePublicWelfareEntityALL only in the case of its name, and each reaches a
     * different DemoDBManager method, so pick by the method it calls.
     */
    public synchronized void deletePublicWelfareEntityAll(String publicwelfareid) {
        DemoDBManager.getInstance().deletePublicWelfareEntityAll(publicwelfareid);
    }

    /**
     * Takes the feed id, not a row id, so it hands DemoDBManager a whole feed rather than one row.
     */
    public synchronized void updatePublicWelfareEntity(String publicwelfareid) {
        DemoDBManager.getInstance().updatePublicWelfareEntity(publicwelfareid);
    }

    public synchronized void deletePublicWelfareEntityALL(String publicwelfareid) {
        DemoDBManager.getInstance().deletePublicWelfareEntityALL(publicwelfareid);
    }

    /**
     * The page size and page number pass through unchanged; DemoDBManager decides how they map to
     * rows.
     */
    public List<PublicWelfareEntity> getPublicWelfareEntityList(String publicwelfareid, int pagesize, int pagnum) {
        return DemoDBManager.getInstance().getPublicWelfareEntityList(publicwelfareid, pagesize, pagnum);
    }

    public PublicWelfareEntity getUnreadCount(String typeclass) {
        // Passes the application singleton to DemoDBManager rather than the context stored in this
        // DAO.
        return DemoDBManager.getInstance().getUnreadCount(DemoApplication.getInstance(), typeclass);
    }

    public List<PublicWelfareEntity> getPublicWelfareEntityList(String typeclass) {
        return DemoDBManager.getInstance().getPublicWelfareEntityList(typeclass);
    }
}
