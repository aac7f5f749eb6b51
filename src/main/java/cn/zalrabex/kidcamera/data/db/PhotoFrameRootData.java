/*
 * Maps rows of the xUtils table "pf" onto BaseRootData's fields with no extra columns, so all of
 * its state lives in the base class.
 */
package cn.zalrabex.kidcamera.data.db;

import org.xutils.db.annotation.Table;

/**
 * 相框
 */
@Table(name = "pf")
public class PhotoFrameRootData extends BaseRootData{
    public PhotoFrameRootData() {
        super();
    }

    public PhotoFrameRootData(int id, long downloadTimeStamp, String localPath, String url, String md5) {
        super(id, downloadTimeStamp, localPath, url, md5);
    }

    @Override
    public String toString() {
        return "PhotoFrame"+super.toString();
    }
}
