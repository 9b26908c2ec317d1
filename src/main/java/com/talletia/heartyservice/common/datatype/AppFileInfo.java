/*
 * Holds the details of one group of files tied to an app package: size, file count, paths, labels
 * and whether the group is checked. Eight fields travel through an Android Parcel, written by
 * writeToParcel and read back by the Parcel constructor in the same order; the other fields keep
 * their defaults on the receiving side. compareTo orders instances for display and uses
 * isSortedByName to decide which ones group by package name.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppFileInfo implements Parcelable ,Comparable<AppFileInfo>{

  public String dir = "";

  public String packagename = "";
  public String langdescparam = "";
  public String langnamedesc = "";

  /**
   * Defaults to "1" and, unlike most fields, is reached through a getter and setter; it is one of
   * the parcelled fields.
   */
  private String cleantype = "1";

  public int type = 0; // 类型
  public long fileSize = 0; // 文件大小
  public boolean sizeIsRandom = false; //大小是随机数还是准确值
  public String name = "";
  public String lable ="";

  public String path = "";
  public int fileCount = 0;
  public boolean isChecked = false;
  public long lastScanTime=0;
  private List<String> realdirList=new ArrayList<String>();
  // 0: the files belong to no installed app (lables name the apps they were left by);
  // otherwise the installed apps' labels and package names are in exist_lables and exist_names.
  public int exist = 0;
  public List<String> lables = new ArrayList<String>();
  public List<String> exist_lables = new ArrayList<String>();
  public List<String> exist_names = new ArrayList<String>();

  /**
   * Android looks up this static CREATOR field to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new AppFileInfoCreator();

  public AppFileInfo() {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a change to one must be mirrored
   * in the other, or values land in the wrong fields.
   */
  public AppFileInfo(Parcel in) {
    this.packagename = in.readString();
    this.type = in.readInt();
    this.fileSize = in.readLong();
    this.name = in.readString();
    this.lable = in.readString();
    this.path = in.readString();
    this.cleantype = in.readString();
    this.fileCount = in.readInt();

  }

  @Override
  public int describeContents() {
    // Zero declares that the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.packagename);
    dest.writeInt(this.type);
    dest.writeLong(this.fileSize);
    dest.writeString(this.name);
    dest.writeString(this.lable);
    dest.writeString(this.path);
    dest.writeString(this.cleantype);
    dest.writeInt(this.fileCount);

  }

  @Override
  public String toString() {
    return "AppFileInfo [packagename=" + packagename + ", path=" + path
        + ", name=" + name + ", lable=" + lable + ", cleantype=" + cleantype
        + ", dir=" + dir
        + ", langdescparam=" + langdescparam + ", langnamedesc="
        + langnamedesc + ", langnamedesc=" + langnamedesc
        + "]";
  }

  public String getCleantype() {
    return cleantype;
  }

  public void setCleantype(String cleantype) {
    this.cleantype = cleantype;
  }

  // Descending order: files of 10 MB or more first, by size; then files of an ordinary app
  // package, by package name and then size; then the rest, by size
  @Override
  public int compareTo(AppFileInfo other) {
	  int ret;
    // Integer division sets the threshold: 10485760 bytes gives 10, but 10485759 gives 9.
    boolean thisBig = this.fileSize/1024/1024 >= 10;
    boolean otherBig = other.fileSize/1024/1024 >= 10;
    // When exactly one side is big, the big one gets 1, which the final negation turns into
    // sorting first.
    if (thisBig != otherBig) {
      ret = thisBig ? 1 : -1;
    }
    else if (!thisBig && isSortedByName() != other.isSortedByName()) {
      ret = isSortedByName() ? 1 : -1;
    }
    else if (!thisBig && isSortedByName())
    {

      // Package names compare lexically, so after negation they come in reverse alphabetical
      // order: "b.app" sorts before "a.app".
      ret =  packagename.compareTo(other.packagename);
      // Size breaks ties only between equal package names, largest first.
      if (TextUtils.equals(this.packagename, other.packagename)) {
        if (this.fileSize == other.fileSize) {
          ret= 0;
        }else if (this.fileSize > other.fileSize) {
          ret= 1;
        }else {
          ret= -1;
        }
      }

    }
    else
    {
      // Reached when both are big, or when neither is big and neither groups by name; size alone
      // decides.
      if (this.fileSize > other.fileSize) {
          ret= 1;
        }else {
          ret= -1;
        }
        if (this.fileSize == other.fileSize) {
          ret= 0;
        }
    }
    // Negation turns each ascending result into descending order.
    return ret*(-1);
  
  }

  private boolean isSortedByName() {
    // Empty package names, the "ADVERTISEMENT" package and types 5, 9, 10, 11 and 12 never group
    // by name; below 10 MB they sort by size after the name-grouped entries.
    return !TextUtils.isEmpty(packagename) && !TextUtils.equals(packagename, "ADVERTISEMENT")
        && type != 5 && type != 9 && type != 10 && type != 11 && type != 12;
  }


}
