/*
 * Holds one item's values as plain mutable fields: a numeric id and type, image, thumbnail,
 * foreground and background image strings, and a base name with eleven language variants whose
 * suffixes match the audio table's name columns. Nothing here validates or derives values, and
 * each getter returns exactly what its setter last stored.
 */
package cn.zalrabex.kidcamera.server.entity;

public class Data {

    /**
     * Primitive ints default to 0 when never set, so an unset id or type cannot be told apart from
     * a real 0.
     */
    private int id;
    /**
     * Object fields stay null until their setters run.
     */
    private String image;
    private String name;
    private String thumbnail;
    private int type;
    /**
     * The accessor names keep the underscore, as in getFg_image and setBg_image, so callers must
     * use those exact spellings.
     */
    private String fg_image;
    private String bg_image;
    /**
     * Holds one value per language suffix; the plain name field is separate and is not used as a
     * fallback when one of these is null.
     */
    private String namezh;
    private String nameen;
    private String namefr;
    private String namede;
    private String namees;
    private String namear;
    private String nameit;
    private String nameja;
    private String nameko;
    private String namefa;
    private String namesw;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * type is a raw int, and no set of allowed values is checked here.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFg_image() {
        return fg_image;
    }

    public void setFg_image(String fg_image) {
        this.fg_image = fg_image;
    }

    public String getBg_image() {
        return bg_image;
    }

    public void setBg_image(String bg_image) {
        this.bg_image = bg_image;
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
        // Lists every field by name and quotes the strings, so a null string prints as 'null'
        // inside quotes and looks like the text null.
        return "Data{" +
                "id=" + id +
                ", image='" + image + '\'' +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", type=" + type +
                ", fg_image='" + fg_image + '\'' +
                ", bg_image='" + bg_image + '\'' +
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
                '}';
    }
}
