/*
 * Holds one system cache entry's status, size, name and path, and moves it through a Parcel.
 * writeToParcel and readFromParcel use the same order, int then long then two strings, so a field
 * added to one must be added to the other at the same position.
 */
package pelmelix.fg.module.deepclean.rubbish;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemCacheModel implements Parcelable{

	public  static  Parcelable.Creator<SystemCacheModel> CREATOR = new Parcelable.Creator() 
	{
		
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		public SystemCacheModel readFromParcel(Parcel  parcel)
		{
			SystemCacheModel model = new SystemCacheModel();
			model.mStatus = parcel.readInt();
		    model.mSize = parcel.readLong();
		    model.mName = parcel.readString();
		    model.mpath = parcel.readString();
		    return model;
		}
		
		public SystemCacheModel[] createArray(int size)
		{
			return new SystemCacheModel[size];
		}
	};
	
	public int mStatus = 0;
	public long mSize;
	public String mName;
	public String mpath;
	
	@Override
	public int describeContents() {
		return 4;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
	    parcel.writeInt(this.mStatus);
	    parcel.writeLong(this.mSize);
	    parcel.writeString(this.mName);
	    parcel.writeString(this.mpath);  
	}
	
}
