/*
 * Holds one downloadable resource package as the server sends it. Text fields are stored raw and
 * URL-decoded on each read, and titles are also resolved to a locale through localized-string
 * helpers. Two packages count as equal when their category and id match, so collections treat
 * repeated copies of a package as one entry. A nested Tips type holds the tip data attached to a
 * package.
 */
package com.cydelor.shop.model;

import com.melnetor.util.LocalizedString;
import com.cydelor.shop.ServerLocalizedString;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * 资源包实体类
 */
public class ResourcePackage {

    private static final String SKU_PRE_ADD = "test_filter_package_";
    public static final int STATE_UNPURCHASED = 0;

    public static final int STATE_FREE = 1;
    public static final int STATE_PURCHASED = 2;
    public static final int STATE_DOWNLOADED = 3;

    public int id;
    public Tips tips;
    /**
     * Holds one of the four STATE_ constants above, starting as unpurchased.
     */
    public int state = STATE_UNPURCHASED;    //0:未购买  1:免费 2：已购买 3、下载完成
    public int version;      //版本号
    public int label;
    /**
     * The string fields default to "" so the decoding getters do not receive null unless a setter
     * passes null.
     */
    private String thumburl = ""; //缩略图
    private String title = "";
    public int category = 0;     //在商店用来存放当前页当前的Tab
    public String price = "";        //价格
    public int shoptype = 0;          //类型
    private String created = "";              //创建日期
    private String packageurl = "";          //资源包地址
    private String sku = "";
    private String eventname = "";                //保存包的文件夹的唯一标识
    private String imgurl = "";
    private String description = "";
    private String type = "unknow";             //类型

    /**
     * Decodes the stored value on every call and leaves the field itself encoded.
     */
    public String getOriginalThumburl() {
        return URLDecoder.decode(thumburl);
    }

    /**
     * Needs tips to be set first, because it reads tips.imgurl directly.
     */
    public String getTipsUri() {
        return URLDecoder.decode(tips.imgurl);
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    /**
     * Decodes the title and lets LocalizedString pick the text for the current locale.
     * getDefaultTitle uses the same helper's default-language text instead.
     */
    public String getTitle() {
        return new LocalizedString(URLDecoder.decode(title)).getString();
    }

    //返回默认语言下的名称
    public String getDefaultTitle() {
        return new LocalizedString(URLDecoder.decode(title)).getDefaultString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return URLDecoder.decode(created);
    }

    public void setCreated(String created) {
        this.created = created;
    }


    public String getPackageurl() {
        return  URLDecoder.decode(packageurl);
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public String getSku() {
        return URLDecoder.decode(sku);
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getEventname() {
        return URLDecoder.decode(eventname);
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only category and id are compared, so packages with different titles or versions are still
     * equal if those two match.
     */
    @Override
    public boolean equals(Object o) {

        //当所传对象是本身时,直接返回相等
        if(this == o) return true;
        //不是同一个类的对象,直接返回不相等
        if (o == null || getClass() != o.getClass()) return false;
        //向下转型
        ResourcePackage rp = (ResourcePackage)o;
        return category == rp.category && id == rp.id;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so category 4 and id 10 give 134.
        int result = category * 31 + id;
        return result;
    }

    //保存的目录。
    public String getSaveDir(){
        return URLDecoder.decode(eventname);
    }

   /**
    * Uses ServerLocalizedString rather than LocalizedString, so it may resolve a different text
    * than getTitle. getENName uses the same helper forced to English.
    */
   public String getName() {
        return new ServerLocalizedString(URLDecoder.decode(title)).getString();
   }

   public String getENName(){return new ServerLocalizedString(URLDecoder.decode(title)).getString(Locale.ENGLISH);}

    /**
     * Declared as an inner (non-static) class, so each instance needs an enclosing
     * ResourcePackage. Unlike the outer getters, its getters return values without URL decoding.
     */
    public class Tips{
        public int id;
        public String imgurl;
        public String title;
        public String code;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "Tips{" +
                    "id=" + id +
                    ", imgurl=" + imgurl +
                    ", title=" + title +
                    ", code=" + code +
                    '}';
        }
    }
}
