/*
 * Maps rows of the xUtils table "words" onto BaseRootData's fields alone; toString prefixes
 * "Words" to the base string with no separator.
 */
package cn.zalrabex.kidcamera.data.db;

import org.xutils.db.annotation.Table;

/**
 * 话语
 */
@Table(name = "words")
public class WordsRootData extends BaseRootData{
    public WordsRootData() {
        super();
    }

    public WordsRootData(int id, long downloadTimeStamp, String localPath, String url, String md5) {
        super(id, downloadTimeStamp, localPath, url, md5);
    }

    @Override
    public String toString() {
        return "Words"+super.toString();
    }
}
