/*
 * Describes one category of system rubbish, tagged with one of the TYPE codes, and carries it
 * across a Parcel. Status, name, total size, type, careful-delete flag and paths are written and
 * read in that same order. The flag passes through the one-element val array, and mFiles is not
 * parceled, so it is null after a round trip.
 */
package pelmelix.fg.module.deepclean.rubbish;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemRubbishTypeModel implements Parcelable{
	
	public  static  Parcelable.Creator<SystemRubbishTypeModel> CREATOR = new Parcelable.Creator()
	{
		
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		public SystemRubbishTypeModel[] createArray(int size)
		{
			return new SystemRubbishTypeModel[size];
		}

		public SystemRubbishTypeModel readFromParcel(Parcel  parcel)
		{
			SystemRubbishTypeModel model = new SystemRubbishTypeModel();
			model.mStatus = parcel.readInt();
		    model.mName = 	parcel.readString();
		    model.mTotalSize = 		parcel.readLong();
		    model.mType = 		parcel.readInt();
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
	public long mTotalSize;
	public int mType;
	public boolean isCarefulDelete;
	public List<String> mPaths;
	
	public List<File> mFiles;
	
	/**
	 * mType holds one of these codes; it travels as a plain int, and nothing checks its range when
	 * it is read back.
	 */
	public static final int TYPE_SOFT_TEMP_FILE = 0;	
	public static final int TYPE_SOFT_LOG_FILE = 1;
	public static final int TYPE_USELESS_FILE = 2;
	public static final int TYPE_EMPTY_DIRECTORY = 3;
	public static final int TYPE_BROKEN_APK = 4;
	public static final int TYPE_SYS_CAMERA_CACHE = 5;
	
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
	    parcel.writeLong(this.mTotalSize);
	    parcel.writeInt(this.mType);
	    // The flag is copied into val right before writing, because val is what actually goes into
	    // the parcel.
	    this.val[0] = this.isCarefulDelete;
	    parcel.writeBooleanArray(this.val);
	    parcel.writeStringList(this.mPaths);
	}
}
