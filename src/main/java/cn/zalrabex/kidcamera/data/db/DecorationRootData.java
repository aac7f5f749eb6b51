/*
 * Maps rows of the xUtils table "decoration" onto BaseRootData's fields and adds no columns of its
 * own; only the string label differs.
 */
package cn.zalrabex.kidcamera.data.db;

import org.xutils.db.annotation.Table;

/**
 * 贴纸
 */
@Table(name = "decoration")
public class DecorationRootData extends BaseRootData {
    public DecorationRootData() {
        super();
    }

    public DecorationRootData(int id, long downloadTimeStamp, String localPath, String url, String md5) {
        super(id, downloadTimeStamp, localPath, url, md5);
    }

    @Override
    public String toString() {
        // There is no separator before the base string.
        return "Decoration"+super.toString();
    }
}
