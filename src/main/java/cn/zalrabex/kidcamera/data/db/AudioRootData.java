/*
 * Maps each row of the xUtils table "audio" to an object that adds a base name and eleven
 * language-suffixed name columns to the id, download time stamp, local path, url and md5 passed to
 * BaseRootData's constructor. The class only stores and returns these values and does no lookup or
 * fallback between languages.
 */
package cn.zalrabex.kidcamera.data.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "audio")
public class AudioRootData extends BaseRootData {
    /**
     * Unsuffixed name; it is the only name the six-argument constructor fills, so objects built
     * that way keep all eleven suffixed names null.
     */
    @Column(name = "NAME")
    private String name;
    /**
     * The column strings in these annotations, not the Java field names, decide which table
     * columns are read and written, so renaming a column means changing the annotation.
     */
    @Column(name = "NAME_ZH")
    private String namezh;
    @Column(name = "NAME_EN")
    private String nameen;
    @Column(name = "NAME_FR")
    private String namefr;
    @Column(name = "NAME_DE")
    private String namede;
    @Column(name = "NAME_ES")
    private String namees;
    @Column(name = "NAME_AR")
    private String namear;
    @Column(name = "NAME_IT")
    private String nameit;
    @Column(name = "NAME_JA")
    private String nameja;
    @Column(name = "NAME_KO")
    private String nameko;
    @Column(name = "NAME_FA")
    private String namefa;
    @Column(name = "NAME_SW")
    private String namesw;


    /**
     * No-argument constructor for building an empty instance whose columns are assigned
     * afterwards, such as by the annotation-based table mapping when it reads rows.
     */
    public AudioRootData() {
        super();
    }

    public AudioRootData(int id, long downloadTimeStamp, String localPath, String url, String md5, String name) {
        super(id, downloadTimeStamp, localPath, url, md5);
        this.name = name;
    }

    /**
     * Takes the twelve names in the order the fields are declared; every one is a String, so
     * swapping two arguments still compiles and stores a name in the wrong language column.
     */
    public AudioRootData(int id, long downloadTimeStamp, String localPath, String url, String md5, String name, String namezh, String nameen, String namefr, String namede, String namees, String namear, String nameit, String nameja, String nameko, String namefa, String namesw) {
        super(id, downloadTimeStamp, localPath, url, md5);
        this.name = name;
        this.namezh = namezh;
        this.nameen = nameen;
        this.namefr = namefr;
        this.namede = namede;
        this.namees = namees;
        this.namear = namear;
        this.nameit = nameit;
        this.nameja = nameja;
        this.nameko = nameko;
        this.namefa = namefa;
        this.namesw = namesw;

    }


    /**
     * Accessors pass values through unchanged, with no null check or default.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamezh() {
        return namezh;
    }

    public void setNamezh(String namezh) {
        this.namezh = namezh;
    }

    public String getNameen() {
        return nameen;
    }

    public void setNameen(String nameen) {
        this.nameen = nameen;
    }

    public String getNamefr() {
        return namefr;
    }

    public void setNamefr(String namefr) {
        this.namefr = namefr;
    }

    public String getNamede() {
        return namede;
    }

    public void setNamede(String namede) {
        this.namede = namede;
    }

    public String getNamees() {
        return namees;
    }

    public void setNamees(String namees) {
        this.namees = namees;
    }

    public String getNamear() {
        return namear;
    }

    public void setNamear(String namear) {
        this.namear = namear;
    }

    public String getNameit() {
        return nameit;
    }

    public void setNameit(String nameit) {
        this.nameit = nameit;
    }

    public String getNameja() {
        return nameja;
    }

    public void setNameja(String nameja) {
        this.nameja = nameja;
    }

    public String getNameko() {
        return nameko;
    }

    public void setNameko(String nameko) {
        this.nameko = nameko;
    }

    public String getNamefa() {
        return namefa;
    }

    public void setNamefa(String namefa) {
        this.namefa = namefa;
    }

    public String getNamesw() {
        return namesw;
    }

    public void setNamesw(String namesw) {
        this.namesw = namesw;
    }

    @Override
    public String toString() {
        // Labels itself "Audio" rather than the class name, then appends "-" and the base class's
        // string; null fields print as the word null.
        return "Audio{" +
                "name='" + name + '\'' +
                ", namezh='" + namezh + '\'' +
                ", nameen='" + nameen + '\'' +
                ", namefr='" + namefr + '\'' +
                ", namede='" + namede + '\'' +
                ", namees='" + namees + '\'' +
                ", namear='" + namear + '\'' +
                ", nameit='" + nameit + '\'' +
                ", nameja='" + nameja + '\'' +
                ", nameko='" + nameko + '\'' +
                ", namefa='" + namefa + '\'' +
                ", namesw='" + namesw + '\'' +
                '}'+"-"+super.toString();

    }
}
