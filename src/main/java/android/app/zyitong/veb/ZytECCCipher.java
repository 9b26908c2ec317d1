/*
 * Holds an ECC ciphertext as four byte arrays: the X and Y coordinates, a hash and the cipher
 * bytes. It implements Parcelable so it can cross Binder: writeToParcel writes the four arrays in
 * a fixed order, and the Parcel constructor, CREATOR and readFromParcel read them back in that
 * same order.
 */
package android.app.zyitong.veb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * ECC密文基本类型定义
 *
 */
public class ZytECCCipher implements Parcelable {

	/**
	 * ECC公钥坐标X
	 */
	private byte[] XCoordinate;
	/**
	 * ECC公钥坐标Y
	 */
	private byte[] YCoordinate;
	/**
	 * HASH值
	 */
	private byte[] HASH;
	/**
	 * 密文值
	 */
	private byte[] Cipher;

	public ZytECCCipher() {
	}

	/**
	 * Required by Parcelable; Android uses it to rebuild single instances and arrays from a
	 * parcel.
	 */
	public static final Creator<ZytECCCipher> CREATOR = new Creator<ZytECCCipher>() {
		@Override
		public ZytECCCipher createFromParcel(Parcel in) {
			return new ZytECCCipher(in);
		}

		@Override
		public ZytECCCipher[] newArray(int size) {
			return new ZytECCCipher[size];
		}
	};

	public ZytECCCipher(byte[] XCoordinate, byte[] YCoordinate, byte[] HASH, byte[] cipher) {
		this.XCoordinate = XCoordinate;
		this.YCoordinate = YCoordinate;
		this.HASH = HASH;
		this.Cipher = cipher;
	}

	public void update(byte[] XCoordinate, byte[] YCoordinate, byte[] HASH, byte[] cipher) {
		this.XCoordinate = XCoordinate;
		this.YCoordinate = YCoordinate;
		this.HASH = HASH;
		this.Cipher = cipher;
	}

	/**
	 * Reads in the order writeToParcel writes: X, Y, HASH, then Cipher; changing the order on one
	 * side only would swap fields without any error.
	 */
	protected ZytECCCipher(Parcel in) {
		XCoordinate = in.createByteArray();
		YCoordinate = in.createByteArray();
		HASH = in.createByteArray();
		Cipher = in.createByteArray();
	}

	public byte[] getXCoordinate() {
		return XCoordinate;
	}

	public void setXCoordinate(byte[] XCoordinate) {
		this.XCoordinate = XCoordinate;
	}

	public byte[] getYCoordinate() {
		return YCoordinate;
	}

	public void setYCoordinate(byte[] YCoordinate) {
		this.YCoordinate = YCoordinate;
	}

	public byte[] getHASH() {
		return HASH;
	}

	public void setHASH(byte[] HASH) {
		this.HASH = HASH;
	}

	public byte[] getCipher() {
		return Cipher;
	}

	public void setCipher(byte[] cipher) {
		Cipher = cipher;
	}

	@Override
	public String toString() {
		return "ZytECCCipher{" +
				"XCoordinate=" + Arrays.toString(XCoordinate) +
				", YCoordinate=" + Arrays.toString(YCoordinate) +
				", HASH=" + Arrays.toString(HASH) +
				", Cipher=" + Arrays.toString(Cipher) +
				'}';
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeByteArray also records null arrays, and createByteArray returns null for them, so
		// null fields survive a round trip.
		dest.writeByteArray(XCoordinate);
		dest.writeByteArray(YCoordinate);
		dest.writeByteArray(HASH);
		dest.writeByteArray(Cipher);
	}

	/**
	 * Refills an existing instance from a reply parcel, using the same steps as the Parcel
	 * constructor.
	 */
	public void readFromParcel(Parcel reply) {
		XCoordinate = reply.createByteArray();
		YCoordinate = reply.createByteArray();
		HASH = reply.createByteArray();
		Cipher = reply.createByteArray();
	}
}
