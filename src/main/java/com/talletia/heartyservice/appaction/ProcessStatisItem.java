/*
 * Holds per-package process statistics (average and peak memory, average and peak CPU) plus one
 * memory and CPU sample, and moves them between processes as a Parcelable and to and from a
 * database row. Parcel writing and reading share one fixed field order and carry all seven fields.
 * The ContentValues and Cursor paths carry only the package name and the four average/peak
 * columns, so memory and cpuRate stay at zero for items built from a cursor.
 */
package com.talletia.heartyservice.appaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ProcessStatisItem implements Parcelable {
	public String pkgName = "";
	public long average_memory = 0;
	public long max_memory = 0;
	public float average_cpu = 0;
	public float max_cpu = 0;
	public float cpuRate=0.0f;
	public long memory=0;
	/**
	 * Rebuilds an item from a parcel written by writeToParcel; CREATOR calls this constructor.
	 */
	public ProcessStatisItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Sample form: the average and peak fields keep their zero defaults.
	 */
	public ProcessStatisItem(String pkgname, long memory,float cpuRate) {
		this.pkgName = pkgname;
		this.memory = memory;
		this.cpuRate=cpuRate;
	}
	public ProcessStatisItem(String pkgName, long average_memory,
			long max_memory, float average_cpu, float max_cpu) {
		super();
		this.pkgName = pkgName;
		this.average_memory = average_memory;
		this.max_memory = max_memory;
		this.average_cpu = average_cpu;
		this.max_cpu = max_cpu;
	}
	/**
	 * Column names shared by getContentValues and getAppActionItem; neither of them reads or
	 * writes KEY_ID.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_PKGNAME = "pkgname";
	public static final String KEY_AVERAGE_MEMORY = "average_memory";
	public static final String KEY_MAX_MEMORY = "max_memory";
	public static final String KEY_AVERAGE_CPU = "average_cpu";
	public static final String KEY_MAX_CPU = "max_cpu";

	public static final Creator<ProcessStatisItem> CREATOR = new Creator<ProcessStatisItem>() {

		@Override
		public ProcessStatisItem[] newArray(int size) {
			// A negative size is clamped to an empty array rather than throwing.
			return new ProcessStatisItem[Math.max(0, size)];
		}

		@Override
		public ProcessStatisItem createFromParcel(Parcel in) {
			return new ProcessStatisItem(in);
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of these writes must match readFromParcel exactly; swapping two of them would
		// shift every later read.
		out.writeString(pkgName);
		out.writeLong(average_memory);
		out.writeLong(max_memory);
		out.writeFloat(average_cpu);
		out.writeFloat(max_cpu);
		out.writeLong(memory);
		out.writeFloat(cpuRate);
	}

	public void readFromParcel(Parcel in) {
		this.pkgName = in.readString();
		this.average_memory =  in.readLong();
		this.max_memory = in.readLong();
		this.average_cpu = in.readFloat();
		this.max_cpu= in.readFloat();
		this.memory = in.readLong();
		this.cpuRate = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "ProcessStatisItem [pkgName=" + pkgName + ", average_memory="
				+ average_memory + ", max_memory=" + max_memory
				+ ", average_cpu=" + average_cpu + ", max_cpu=" + max_cpu + "]";
	}

	/**
	 * Leaves out memory, cpuRate and the _id column, so only the package name and the four
	 * average/peak values are stored.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(KEY_PKGNAME, this.pkgName);
		cv.put(KEY_AVERAGE_MEMORY, this.average_memory);
		cv.put(KEY_MAX_MEMORY, this.max_memory);
		cv.put(KEY_AVERAGE_CPU, this.average_cpu);
		cv.put(KEY_MAX_CPU, this.max_cpu);
		return cv;
	}

	/**
	 * Reads the row the cursor currently points at without moving the cursor, so the caller must
	 * position it first; a null cursor yields null.
	 */
	public static ProcessStatisItem getAppActionItem(Cursor cursor) {
		ProcessStatisItem app = null;
		if (cursor == null) {
			return app;
		} else {
			final String pkgName = cursor.getString(cursor
					.getColumnIndex(KEY_PKGNAME));
			final long average_memory = cursor.getLong(cursor
					.getColumnIndex(KEY_AVERAGE_MEMORY));
			final long max_memory = cursor.getLong(cursor
					.getColumnIndex(KEY_MAX_MEMORY));
			final float average_cpu = cursor.getFloat(cursor
					.getColumnIndex(KEY_AVERAGE_CPU));
			final float max_cpu = cursor.getFloat(cursor
					.getColumnIndex(KEY_MAX_CPU));
			app = new ProcessStatisItem(pkgName, average_memory, max_memory,
					average_cpu, max_cpu);
			return app;
		}
	}
}
