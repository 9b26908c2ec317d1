/*
 * Describes one software cache entry and carries it across a Parcel. writeToParcel writes status,
 * name, app, package, total size, the careful-delete flag and the path list, and readFromParcel
 * reads them back in the same order, so the two must change together. mKey, mFiles and
 * isAppDeleted are not parceled, so a round trip leaves them at their defaults.
 */
package pelmelix.fg.module.deepclean.rubbish;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoftwareCacheDetailModel implements Parcelable{
	
	public  static  Parcelable.Creator<SoftwareCacheDetailModel> CREATOR = new Parcelable.Creator()
	{
		@Override
		public Object createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public SoftwareCacheDetailModel[] createArray(int size)
		{
			return new SoftwareCacheDetailModel[size];
		}

		public SoftwareCacheDetailModel readFromParcel(Parcel  parcel)
		{
			SoftwareCacheDetailModel model = new SoftwareCacheDetailModel();
			model.mStatus = parcel.readInt();
		    model.mName = 	parcel.readString();
		    model.mApp = 		parcel.readString();
		    model.mPkg = 		parcel.readString();
		    model.mTotalSize = 		parcel.readLong();
		    // readBooleanArray fills the existing one-slot val, so the written array must also
		    // have exactly one element.
		    parcel.readBooleanArray(model.val);
		    model.isCarefulDelete = model.val[0];
		    // readStringList fills a list it is given, so an empty one is created first.
		    model.mPaths = new ArrayList<String>();
		    parcel.readStringList(model.mPaths);
		    return model;
		}
		
	};
	
	public int mStatus = 0;
	public String mName;
	public String mPkg;
	public String mApp;
	
	public long mTotalSize;
	
	public String mKey;//列表中的键值
	public boolean isCarefulDelete = false;
	
	public List<String> mPaths;
	
	public List<File> mFiles;
	
	public boolean isAppDeleted;//本地文件所属的程序包是否已经被卸载
	
	@Override
	public int describeContents() {
		return 6;
	}

	public boolean[] val = {false};
	
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
	    parcel.writeInt(this.mStatus);
	    parcel.writeString(this.mName);
	    parcel.writeString(this.mApp);
	    parcel.writeString(this.mPkg);
	    parcel.writeLong(this.mTotalSize);
	    // The flag is copied into val right before writing, because val is what actually goes into
	    // the parcel.
	    this.val[0] = this.isCarefulDelete;
	    parcel.writeBooleanArray(this.val);
	    parcel.writeStringList(this.mPaths);
	}
}
