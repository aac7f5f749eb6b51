/*
 * Describes a collage entry stored in the xUtils table "cc" with a second (vice) path and url and
 * an int type. It also carries an item list and optional background and foreground resource IDs
 * that live only in memory. The two non-default constructors fill separate sets of fields: one for
 * in-memory use and one for persisted rows.
 */
package cn.zalrabex.kidcamera.data.db;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cc")
public class CollageComposeRootData extends BaseRootData {
    @Column(name = "VICE_PATH")
    private String vicePath;
    @Column(name = "VICE_URL")
    private String viceUrl;
    @Column(name = "TYPE")
    private int type;



    //以下字段不写入数据库，仅在内存中使用
    private List<String> mItem;
    /**
     * Boxed, so these may hold null, and unboxing a null throws.
     */
    private Integer mBgResID;
    private Integer mFgResID;

    /**
     * Keeps the list reference itself rather than a copy, and leaves the base and vice fields
     * unset.
     */
    public CollageComposeRootData(int type,List<String> item, Integer bgResID, Integer fgResID) {
        this.type = type;
        this.mItem = item;
        this.mBgResID = bgResID;
        this.mFgResID = fgResID;
    }

    public List<String> getItem() {
        return mItem;
    }

    public void setItem(List<String> item) {
        this.mItem = item;
    }


    public CollageComposeRootData() {
        super();
    }

    /**
     * Puts viceLocalPath into the VICE_PATH column; the in-memory list and resource IDs stay null.
     */
    public CollageComposeRootData(int id, long downloadTimeStamp, String localPath, String url, String md5, String viceLocalPath, String viceUrl, int type) {
        super(id, downloadTimeStamp, localPath, url, md5);
        this.vicePath = viceLocalPath;
        this.viceUrl = viceUrl;
        this.type = type;
    }

    public String getVicePath() {
        return vicePath;
    }

    public void setVicePath(String vicePath) {
        this.vicePath = vicePath;
    }

    public String getViceUrl() {
        return viceUrl;
    }

    public void setViceUrl(String viceUrl) {
        this.viceUrl = viceUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public Integer getBgResID() {
        return mBgResID;
    }

    public void setBgResID(Integer bgResID) {
        this.mBgResID = bgResID;
    }

    public Integer getFgResID() {
        return mFgResID;
    }

    public void setFgResID(Integer fgResID) {
        this.mFgResID = fgResID;
    }

    @Override
    public String toString() {
        // Prints the item list but leaves out both resource IDs.
        return "CollageComposeRootData{" +
                "vicePath='" + vicePath + '\'' +
                ", viceUrl='" + viceUrl + '\'' +
                ", type=" + type +
                ", mItem=" + mItem +
                '}'+"-"+super.toString();
    }
}
