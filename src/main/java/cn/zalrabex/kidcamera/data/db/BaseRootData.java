package cn.zalrabex.kidcamera.data.db;

import org.xutils.db.annotation.Column;

/**
 * Base of the catalogue rows (tables pf, decoration, words, audio, cc). The id is the catalogue's
 * own id, so it is stored as given rather than generated.
 */
public class BaseRootData {
    @Column(name = "ID", isId = true, autoGen = false)
    private int id;
    @Column(name = "DOWNLOAD_TIME_STAMP")
    private long downloadTimeStamp;
    /**
     * Where the downloaded file lives (or will live) on the device.
     */
    @Column(name = "PATH")
    private String path;
    @Column(name = "URL")
    private String url;
    @Column(name = "MD5")
    private String md5;
    /**
     * The thumbnail shown in the download lists.
     */
    @Column(name = "PREVIEW_URL")
    private String previewUrl;

    /**
     * Used by xUtils when it reads rows back.
     */
    public BaseRootData() {
    }

    public BaseRootData(int id, long downloadTimeStamp, String localPath, String url, String md5) {
        this.id = id;
        this.downloadTimeStamp = downloadTimeStamp;
        this.path = localPath;
        this.url = url;
        this.md5 = md5;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Override
    public String toString() {
        return "RootData{" +
                "id=" + id +
                ", downloadTimeStamp=" + downloadTimeStamp +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                '}';
    }
}
