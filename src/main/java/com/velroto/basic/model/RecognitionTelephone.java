/*
 * Carries everything known about one recognised phone number (merchant or note name, images,
 * address, contact numbers, map position, ratings, counters, menus and banners) as a plain holder
 * that can pass between Android components inside a Parcel. Callers fill it through the setters,
 * and the getters hand back the same references with no copying. writeToParcel flattens a fixed
 * subset of the fields in one set order. CREATOR then rebuilds an instance through the Parcel
 * constructor and readFromParcel, which must read those values back in exactly that order and with
 * the same types.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecognitionTelephone implements Parcelable {

	private String id;                                                                 //Mark ID
    private String name;                                                               //号码对应的 商户名 或 备注名
    private String logo;                                                               //商户logo           
    private String slogan;	                                                           //商户标语
    private String largeImage;	                                                       //商户大图
    private String address;                                                            //地址
    private String website;                                                            //网站
    private String intro;
    private String url;
    /**
     * Nested Parcelable, sent with writeParcelable and rebuilt with readParcelable, so a null flag
     * survives the round trip as null.
     */
    private TelephoneFlag flag;
    /**
     * Sent as a plain int, so whatever code the caller stores comes back unchanged.
     */
    private int auth;                                                                  //是否认证
    private double lat;
    private double lng;
    private float score;
    private String price;
    private int dist;
    private String weibo;
    private String location;                                                           //号码归属地
    private TelephoneNum tel;                                                          //电话列表
    private long favorites = 0;                                                        //收藏数
    private long recommend = 0;                                                        //推荐数
    /**
     * Further numbers besides tel; sent with writeList and read back with readArrayList, so a null
     * list stays null after unparceling.
     */
    private ArrayList<TelephoneNum> otherTels;
    private long historyTime = 0;                                                      //历史记录保存时间
    /**
     * Sent as a List because Parcel.writeList takes a List; see readFromParcel for how null and
     * empty arrays come back.
     */
    private String[] catIds;
    private String vipImg;
    private int tuan;
    private int highRisk;
    /**
     * Sent as a single byte, 1 for true and 0 for false, and only a byte equal to 1 reads back as
     * true.
     */
    private boolean isHightLight;
    private boolean isSmsAuth;
    private String cityName;
    private String districtName;
    private String cityId;		//城市ID
    private int districtId; //行政区ID
    private ActionMenu actionMenu;
    private ArrayList<Banner> banners;
    private ArrayList<QuickService>quickServices;

    private long updateTime = 0;                                                        //收藏时间

    private ActionMenu callAction;

    private Banner extAction;

    private String creditImg;

    private String countryCode;

    /**
     * Sent as the last value of the parcel.
     */
    private long cacheDuration = 0;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    /**
     * Used when filling the object by setters: favorites, recommend, historyTime, updateTime and
     * cacheDuration start at 0, and object fields start as null.
     */
    public RecognitionTelephone() {
    }

    /**
     * Only entry point for unparceling, called from CREATOR.createFromParcel; it delegates to
     * readFromParcel so all read steps live in one place.
     */
    protected RecognitionTelephone(Parcel in) {
        readFromParcel(in);
    }
    
    public long getRecommend() {
        return recommend;
    }

    public void setRecommend(long recommend) {
        this.recommend = recommend;
    }

    public String getCreditImg() {
        return creditImg;
    }

    public void setCreditImg(String creditImg) {
        this.creditImg = creditImg;
    }

    public Banner getExtAction() {
        return extAction;
    }

    public void setExtAction(Banner extAction) {
        this.extAction = extAction;
    }

    public ActionMenu getCallAction() {
        return callAction;
    }

    public void setCallAction(ActionMenu callAction) {
        this.callAction = callAction;
    }
    
    public    ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ArrayList<QuickService> getQuickServices() {
        return quickServices;
    }

    public void setQuickServices(ArrayList<QuickService> quickServices) {
        this.quickServices = quickServices;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public boolean isHightLight() {
        return isHightLight;
    }
    
    public void setHightLight(boolean isHightLight) {
        this.isHightLight = isHightLight;
    }
    
    public String getVipImg() {
        return vipImg;
    }
    
    public void setVipImg(String vipImg) {
        this.vipImg = vipImg;
    }
    
    public long getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(long historyTime) {
        this.historyTime = historyTime;
    }

    public long getFavorites() {
        return favorites;
    }

    public void setFavorites(long favorites) {
        this.favorites = favorites;
    }
    
    public String getWeibo() {
        return weibo;
    }
    
    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }
    
    public String getSlogan() {
        return slogan;
    }
   
    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
    
    public double getLat() {
        return lat;
    }
    
    public void setLat(double lat) {
        this.lat = lat;
    }
       
    public double getLng() {
        return lng;
    }
    
    public void setLng(double lng) {
        this.lng = lng;
    }
    
    public void setDist(int dist) {
        this.dist = dist;
    }
    
    public int getDist() {
        return dist;
    }
    
    public void setTuan(int tuan) {
        this.tuan = tuan;
    }

    public int getTuan() {
        return tuan;
    }
    
    public int getHighRisk() {
        return highRisk;
    }

    public void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public TelephoneNum getTel() {
        return tel;
    }
        
    public void setTel(TelephoneNum tel) {
        this.tel = tel;
    }
    
    public String getLocation() {
        return location;
    }

    /**
     * Stores the value in the location field despite the parameter name, so getLocation returns
     * it.
     */
    public void setLocation(String telLocation) {
        this.location = telLocation;
    }

    public String getLogo() {
        return logo;
    }
    
    public void setLogo(String logo) {
        this.logo = logo;
    }
    
    public String getLargeImage() {
        return largeImage;
    }
    
    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }
    
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getWebsite() {
        return website;
    }
    
    public void setWebsite(String website) {
        this.website = website;
    }
    
    public String getIntro() {
        return intro;
    }
    
    public void setIntro(String intro) {
        this.intro = intro;
    }
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public ArrayList<TelephoneNum> getOtherTels() {
        return otherTels;
    }
    
    public void setOtherTels(ArrayList<TelephoneNum> otherTels) {
        this.otherTels = otherTels;
    }
    
    public String[] getCatIds() {
        return catIds;
    }
    
    /**
     * Keeps the caller's array itself, so later changes to that array show through getCatIds.
     */
    public void setCatIds(String[] catIds) {
        this.catIds = catIds;
    } 
    
    public TelephoneFlag getFlag() {
        return flag;
    }
    
    public void setFlag(TelephoneFlag flag) {
        this.flag = flag;
    }
    
    public int getAuth() {
        return auth;
    }
    
    /**
     * Boolean getter with a get prefix rather than is; it returns the isSmsAuth field that
     * setSmsAuth sets.
     */
    public boolean getSmsAuth() {
        return isSmsAuth;
    }
    
    public void setAuth(int auth) {
        this.auth = auth;
    }
    
    public void setSmsAuth(boolean isSmsAuth) {
        this.isSmsAuth = isSmsAuth;
    }
         
    public float getScore(){
        return score;
    }
    
    public void setScore(float score) {
        this.score = score;
    }
    
    public String getPrice() {
        return price;
    }
    
    public void setPrice(String price){
        this.price = price;
    }                
    
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
    
    public ActionMenu getActionMenu() {
        return actionMenu;
    }
    
    public void setActionMenu(ActionMenu actionMenu) {
        this.actionMenu = actionMenu;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        // writeParcelable records the class name before the content, which readParcelable needs to
        // find the right CREATOR; flag 0 asks for no special write behaviour.
        out.writeParcelable(tel, 0);
        out.writeString(location);
        out.writeString(logo);
        out.writeString(largeImage);
        out.writeString(address);
        out.writeString(website);
        out.writeString(intro);
        out.writeString(url);
        // writeList writes each element as a typed value, so every element must be something
        // Parcel can write, here TelephoneNum Parcelables.
        out.writeList(otherTels);
        // A null array is written as a null list; otherwise Arrays.asList wraps it in a fixed-size
        // list view that is used only for writing.
        out.writeList(catIds == null ? null : Arrays.asList(catIds));
        out.writeInt(dist);
        out.writeInt(tuan);
        out.writeParcelable(flag, 0);
        out.writeInt(auth);
        out.writeInt(highRisk);
        out.writeDouble(lat);
        out.writeDouble(lng);
        out.writeString(slogan);
        out.writeString(weibo);
        out.writeFloat(score);
        out.writeString(price);       
        // Booleans go out as one byte each: 1 for true, 0 for false.
        out.writeByte((byte) (isHightLight ? 1 : 0));
        out.writeByte((byte) (isSmsAuth ? 1 : 0));
        out.writeLong(favorites);
        out.writeLong(recommend);
        out.writeLong(historyTime);
        out.writeString(vipImg);
        // actionMenu, callAction and extAction are nested Parcelables like tel, and each may be
        // null.
        out.writeParcelable(actionMenu, 0);
        out.writeList(quickServices);   
        out.writeList(banners);
        out.writeParcelable(callAction, 0);
        out.writeParcelable(extAction, 0);
        out.writeString(creditImg);
        // New fields should be appended after this write and after the matching read at the end of
        // readFromParcel, so that the two sequences stay aligned.
        out.writeLong(cacheDuration);
    }   

    @SuppressWarnings("unchecked")
    private void readFromParcel(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The loader of this class is passed so readParcelable can load TelephoneNum from the
        // class name written in front of it.
        tel = (TelephoneNum) in.readParcelable(getClass().getClassLoader());
        location = in.readString();
        logo = in.readString();
        largeImage = in.readString();
        address = in.readString();
        website = in.readString();
        intro = in.readString();
        url = in.readString();
        // readArrayList returns a new ArrayList, or null when null was written, so the cast to
        // ArrayList holds in both cases.
        otherTels = (ArrayList<TelephoneNum>) in.readArrayList(getClass().getClassLoader());
        // The list comes back as a raw list of the strings that were written.
        List<String> catList = (List<String>) in.readArrayList(getClass().getClassLoader());
        // Only a non-empty list becomes an array. For example, written {"a","b"} comes back as a
        // two-element array, but a written empty array or null leaves catIds at its field default
        // of null.
        if (catList != null && catList.size() > 0) {
            catIds = catList.toArray(new String[catList.size()]);
        }  
        dist = in.readInt();
        tuan = in.readInt();
        this.flag = (TelephoneFlag) in.readParcelable(getClass().getClassLoader());
        auth = in.readInt();
        highRisk = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        slogan = in.readString();
        weibo = in.readString();
        score = in.readFloat();
        price = in.readString();
        // Compared with 1 to match the 1 or 0 byte written for each boolean.
        isHightLight = in.readByte() == 1;
        isSmsAuth = in.readByte() == 1;
        favorites = in.readLong();
        recommend = in.readLong();
        historyTime = in.readLong();
        vipImg = in.readString();
        // Nested Parcelable reads must stay at the same positions as their writes, or the class
        // name read here would be taken from the wrong bytes.
        actionMenu = (ActionMenu) in.readParcelable(getClass().getClassLoader());       
        quickServices = (ArrayList<QuickService>) in.readArrayList(getClass().getClassLoader()); 
        banners = (ArrayList<Banner>) in.readArrayList(getClass().getClassLoader());   
        callAction = (ActionMenu) in.readParcelable(getClass().getClassLoader());
        extAction = (Banner) in.readParcelable(getClass().getClassLoader());
        creditImg = in.readString();    
        // Last read, matching the last write; it must stay last.
        cacheDuration = in.readLong();
    }
    
    @Override
    public String toString() {
        // Builds a one-line debug text. Null tel, otherTels, catIds and flag are shown by marker
        // text instead of being dereferenced, and for the two collections only their sizes appear.
        return "[ id:" + id + " name: " + name + " tel: " + ((tel != null) ? tel.toString() : " tel is null ") + 
                    " location: " + location + " logo: " + logo + " largeImage: " + largeImage + 
                     " address:" + address + " website: " + website + " intro: " + intro + " url: " + url + 
                     " otherTels size: " + ((otherTels != null) ? otherTels.size() : " Other tel is null ") + 
                     " catIds size: " + ((catIds != null) ? catIds.length : " catids is null ") + " flag: " + ((flag != null) ? flag.toString() : " flag is null ") +
                    " auth: " + auth + " highRish: " + highRisk + " lat: " + lat + " lng: " + lng + "slogan: " + slogan + " weibo: " + weibo + 
                    " score: " + score + " price: " + price + " favorites: " + favorites + 
                    " historyTime: " + historyTime +" vipImg: " + vipImg + " isSmsAuth" +isSmsAuth+ "]";
    }     
    
    /**
     * Android looks up this public static field by name when unparceling, so it must stay public
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<RecognitionTelephone> CREATOR = new Parcelable.Creator<RecognitionTelephone>() {
        public RecognitionTelephone createFromParcel(Parcel in) {
            return new RecognitionTelephone(in);
        }

        // Returns an array of the given size with every slot null.
        public RecognitionTelephone[] newArray(int size) {
            return new RecognitionTelephone[size];
        }
    };  
}
