/*
 * Models a remote anti-theft command, meaning a task type plus the phone number it came from, that
 * can be passed between Android components as a Parcel. The two constructors separate web-server
 * commands, which carry an ulkey, from local ones, which store -1. writeToParcel and
 * createFromParcel must keep the same field order, and the reader rebuilds the source flag from
 * the ulkey. Equality and hashing use only the phone number and the ulkey.
 */
package pelmelix.common.module.antitheft;

import android.os.Parcel;
import android.os.Parcelable;

public final class AntitheftCommand implements Parcelable {
	/**
	 * mTaskType is parcelled as a plain int, so any of these values, including -1, survives a
	 * round trip unchanged.
	 */
	public static final int TYPE_DELETE_DATA = 0;
	public static final int TYPE_FIND_PASSWORD = 3;
	public static final int TYPE_GET_LOCATE = 2;
	public static final int TYPE_LOCK_PHONE = 1;
	public static final int TYPE_NO_COMMAND = -1;
	public static final int TYPE_REPORT_SIM_CHANGE = 6;
	public static final int TYPE_WRONG_HELPER_NUMBER = 5;
	public static final int TYPE_WRONG_PASSWORD = 4;

	public static final String APPEND_FIX_FROM_WEB_SERVER_NUMBER = "[examplevendor]";
	public static final String CMD_DELETE_DATA = "#qqdeleteall#";
	public static final String CMD_FIND_PASSWORD = "#qqpin#";
	public static final String CMD_GET_LOCATE = "#qqlocate#";
	public static final String CMD_LOCK_PHONE = "#qqlock#";
	public static final short EM_ATC_CMD_MIN = 0;
	public static final short EM_ATC_CMD_QQChangeSIM = 5;
	public static final short EM_ATC_CMD_QQDeleteAll = 1;
	public static final short EM_ATC_CMD_QQDeletePart = 6;
	public static final short EM_ATC_CMD_QQLocate = 3;
	public static final short EM_ATC_CMD_QQLock = 2;
	public static final short EM_ATC_CMD_QQRing = 4;

	public static final String KAntiStealRemoteKey = "<ANTI_STEAL_REMOTE_KEY>";

	public static final String PRE_FIX_FROM_WEB_SERVER_NUMBER = "QSAT#";

	public static final String PRE_FIX_FROM_WEB_SERVER_NUMBER_TEST = "TQSAT#";
	/**
	 * Delegates to the static createFromParcel so there is a single read path.
	 */
	public static Parcelable.Creator<AntitheftCommand> CREATOR = new Parcelable.Creator<AntitheftCommand>() {
		@Override
		public AntitheftCommand createFromParcel(Parcel parcel) {
			return AntitheftCommand.createFromParcel(parcel);
		}

		@Override
		public AntitheftCommand[] newArray(int size) {
			return new AntitheftCommand[size];
		}
	};
	public String mRemotePhoneNum = "";
	public int mTaskType;
	public boolean mIsFromWebServer;
	public String mBindQQNum;
	/**
	 * -1 for local commands. After a parcel round trip, any other value marks the command as from
	 * the web server, so a web-server command built with -1 reads back as local.
	 */
	public long mWebServerUlkey;

	public AntitheftCommand(String remotePhoneNum, int taskType) {
		this.mRemotePhoneNum = remotePhoneNum;
		this.mTaskType = taskType;
		this.mIsFromWebServer = false;
		this.mWebServerUlkey = -1L;
		this.mBindQQNum = "";
	}

	public AntitheftCommand(String remotePhoneNum, int taskType, long ulkey) {
		this.mRemotePhoneNum = remotePhoneNum;
		this.mTaskType = taskType;
		this.mIsFromWebServer = true;
		this.mWebServerUlkey = ulkey;
		this.mBindQQNum = "";
	}

	/**
	 * Reads the fields in writeToParcel's order: phone number, task type, ulkey, then bind number.
	 */
	public static AntitheftCommand createFromParcel(Parcel parcel) {
		String phoneNum = parcel.readString();
		int taskType = parcel.readInt();
		long ulKey = parcel.readLong();

		AntitheftCommand command;

		// an ulkey of -1 marks a command that did not come from the web server
		if(ulKey != -1L) {
			command = new AntitheftCommand(phoneNum, taskType, ulKey);
			command.mIsFromWebServer = true;
		}
		else {

			command = new AntitheftCommand(phoneNum, taskType);
			command.mIsFromWebServer = false;
		}
		// Read after the branch because both constructors reset the bind number to "".
		command.mBindQQNum = parcel.readString();
		return command;
	}

	public int describeContents() {
		return 0;
	}

	public boolean equals(Object object) {
		boolean b;

		if(object!= null && object instanceof AntitheftCommand) {
			AntitheftCommand command = (AntitheftCommand)object;
			// Task type and bind number are ignored, so two commands with the same number and
			// ulkey but different types are equal.
			if(mWebServerUlkey == command.mWebServerUlkey && mRemotePhoneNum.equals(command.mRemotePhoneNum)) {

				b = true;
			}
			else {
				b = false;
			}
		}
		else {
			b = false;
		}
		return b;
	}

	public int hashCode() {
		int h = mRemotePhoneNum == null ? 0 : mRemotePhoneNum.hashCode();
		// Folds the 64-bit ulkey into an int. For -1, the XOR gives 0xFFFFFFFF00000000, which
		// casts to 0.
		return 31 * h + (int)(mWebServerUlkey ^ (mWebServerUlkey >>> 32));
	}

	/**
	 * The source flag is not written, since the reader derives it from the ulkey.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mRemotePhoneNum);
		parcel.writeInt(mTaskType);
		parcel.writeLong(mWebServerUlkey);
		parcel.writeString(mBindQQNum);
	}

	public static abstract interface IAntitheftCommandObserver {
		public abstract String getBindQQNum();

		public abstract String getHelperNumber();

		public abstract String getPassword(boolean raw);

		public abstract String getWebServerNumber();

		public abstract boolean isDebugModel();
	}
}
