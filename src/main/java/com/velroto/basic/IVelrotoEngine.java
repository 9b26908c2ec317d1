/*
 * Lets a client call the methods of IVelrotoEngine on an object that may live in another process,
 * by carrying each call across a Binder boundary. On the client, Stub.asInterface returns either
 * the local object or a Proxy. The Proxy writes the interface token and the arguments into a
 * Parcel, sends them under a numeric transaction code and decodes the reply. On the service,
 * Stub.onTransact switches on that code, checks the token, reads the arguments in the same order,
 * calls the abstract method and writes a status header and then the result. Both ends share
 * DESCRIPTOR, the TRANSACTION_ codes and the field order of each call, so any change to these has
 * to reach both ends together.
 */
package com.velroto.basic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velroto.basic.model.Attribution;
import com.velroto.basic.model.Flag;
import com.velroto.basic.model.Footmark;
import com.velroto.basic.model.HomeEntity;
import com.velroto.basic.model.IdentifyItem;
import com.velroto.basic.model.MessageNumberInfo;
import com.velroto.basic.model.NearbyRank;
import com.velroto.basic.model.RealTimeStatusEntity;
import com.velroto.basic.model.RecognitionTelephone;
import com.velroto.basic.model.TagTelephone;
import com.velroto.basic.model.UpdateInfo;

import java.util.List;

/**
 * The contract that both the service and the Proxy implement. Each method declares RemoteException
 * because, when the call goes through the Proxy, the transaction can fail or can carry back an
 * exception that the service reported.
 */
public interface IVelrotoEngine extends IInterface {
	/**
	 * The service subclasses Stub and supplies the method bodies. Stub itself only turns incoming
	 * transactions into calls on those methods.
	 */
	public abstract class Stub extends Binder implements IVelrotoEngine {
		/**
		 * Token that Proxy writes at the head of every request and that onTransact checks with
		 * enforceInterface. It is also the key for attachInterface and queryLocalInterface. Peers
		 * that were built with a different value reject each other's calls.
		 */
		private static final String DESCRIPTOR = "com.velroto.basic.IVelrotoEngine";
		/**
		 * Wire identifiers, one per method. The service knows which method a request is for only
		 * through this number, so each value must stay unique and keep the same meaning on both
		 * ends. The numbering starts at 1, which is IBinder.FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_queryNumberInfoFromDetail = 1;
		static final int TRANSACTION_queryNumberInfoFromIncomingCall = 2;
		static final int TRANSACTION_queryNumberInfoFromOutgoingCall = 3;
		static final int TRANSACTION_queryNumberInfoFromSmsSign = 4;
		static final int TRANSACTION_queryNumberInfoFromSms = 5;
		static final int TRANSACTION_queryNumberInfoFromOther = 6;
		static final int TRANSACTION_queryNumberInfoFromCallLog = 7;
		/**
		 * decodeDataAll is 9 and queryNumberInfoFromSmsList is 8 even though they are declared in
		 * the other order. Only the numeric value travels on the wire, so renumbering either one
		 * breaks peers that still use the old value.
		 */
		static final int TRANSACTION_decodeDataAll = 9;
		static final int TRANSACTION_queryNumberInfoFromSmsList = 8;
		static final int TRANSACTION_requestHomeEntityDataOnLine = 10;
		static final int TRANSACTION_requestHomeEntityDataLocal = 11;
		static final int TRANSACTION_requestRealTimeStatus = 12;
		static final int TRANSACTION_removeRealTimeFromUUID = 13;
		static final int TRANSACTION_getNearByService = 14;
		static final int TRANSACTION_flagTelNumber = 15;
	    static final int TRANSACTION_cancelTelNumberFlag = 16;
	    static final int TRANSACTION_getNumberTag = 17;
	    static final int TRANSACTION_getAllFlags = 18;
	    static final int TRANSACTION_getAllFootmark = 19;
	    static final int TRANSACTION_saveFootmark = 20;
	    static final int TRANSACTION_queryAttributionByNumber = 21;
	    static final int TRANSACTION_setNetSwitch = 22;
	    static final int TRANSACTION_getNetSwitch = 23;
	    static final int TRANSACTION_updateOfflineFile = 24;
	    static final int TRANSACTION_checkUpdateOfflineFile = 25;
	    static final int TRANSACTION_getShopLogo = 26;
		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface called in the
			// same process finds it and asInterface can skip marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Turns a binder received from a connection into a usable IVelrotoEngine. A null binder
		 * gives null. A binder from this process gives back the Stub object itself, so calls are
		 * direct Java calls. Any other binder is wrapped in a new Proxy, and each of its calls
		 * becomes a transaction.
		 */
		public static IVelrotoEngine asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test is false for null, so a binder that has no local interface, or
			// whose local interface is a different type, falls through to the Proxy.
			if (iin != null && iin instanceof IVelrotoEngine) {
				return (IVelrotoEngine) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// Stub is itself the Binder, so it hands out this object as its own binder.
			return this;
		}

		/**
		 * Returns true for each code listed here, after the reply has been filled in. Each case
		 * reads its arguments in exactly the order the matching Proxy method wrote them. A
		 * mismatch shifts every later read and decodes wrong values. writeNoException comes before
		 * the result because the Proxy calls readException before it reads anything else.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Framework query for the interface name. The reply is just the descriptor, and no
			// token check is made because the request carries no token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_queryNumberInfoFromDetail: {
				// Reads the token that the Proxy wrote and compares it with DESCRIPTOR. Parcel
				// throws SecurityException on a mismatch, so a request meant for another interface
				// never reaches the method.
				data.enforceInterface(descriptor);
				String telNumber = data.readString();
				int netType = data.readInt();
				RecognitionTelephone result = this.queryNumberInfoFromDetail(
						telNumber, netType);
				reply.writeNoException();
				// A presence marker comes before the object: 1 means an object follows and 0 means
				// null. The Proxy reads this int first to know whether to call the CREATOR.
				if (result != null) {
					reply.writeInt(1);
					// The flag marks the object as a return value. The proxy writes its arguments
					// with flag 0.
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			// This case has the same layout as the detail query (a string, then an int, and a
			// marked result), so only the method that is called differs.
			case TRANSACTION_queryNumberInfoFromIncomingCall: {
				data.enforceInterface(descriptor);
				String telNumber = data.readString();
				int netType = data.readInt();
				RecognitionTelephone result = this
						.queryNumberInfoFromIncomingCall(telNumber, netType);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_queryNumberInfoFromOutgoingCall: {
				data.enforceInterface(descriptor);
				String telNumber = data.readString();
				int netType = data.readInt();
				RecognitionTelephone result = this
						.queryNumberInfoFromOutgoingCall(telNumber, netType);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_queryNumberInfoFromSmsSign: {
				data.enforceInterface(descriptor);
				String tel = data.readString();
				String message = data.readString();
				MessageNumberInfo result = this.queryNumberInfoFromSmsSign(tel,
						message);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			// The argument order is number, message text, net type. queryNumberInfoFromSms in the
			// Proxy writes them in this same order.
			case TRANSACTION_queryNumberInfoFromSms: {
				data.enforceInterface(descriptor);
				String telNumber = data.readString();
				String msgContent = data.readString();
				int netType = data.readInt();
				RecognitionTelephone result = this.queryNumberInfoFromSms(
						telNumber, msgContent, netType);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_queryNumberInfoFromOther: {
				data.enforceInterface(descriptor);
				String tel = data.readString();
				int netType = data.readInt();
				RecognitionTelephone result = this.queryNumberInfoFromOther(tel,
						netType);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_queryNumberInfoFromCallLog: {
				data.enforceInterface(descriptor);
				// Rebuilds the list that the Proxy wrote with writeTypedList. If the list was
				// null, it was written with a count of -1 and comes back as null here, so the
				// implementation has to accept a null callList.
				List<IdentifyItem> callList = data
						.createTypedArrayList(IdentifyItem.CREATOR);
				List<RecognitionTelephone> result = this
						.queryNumberInfoFromCallLog(callList);
				reply.writeNoException();
				// No presence marker here, because a typed list carries its own count. A null
				// result is written as -1 and arrives at the Proxy as null, and an empty list
				// arrives as an empty list.
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_queryNumberInfoFromSmsList: {
				data.enforceInterface(descriptor);
				List<String> smsSenderNumberList = data
						.createStringArrayList();
				List<RecognitionTelephone> result = this
						.queryNumberInfoFromSmsList(smsSenderNumberList);
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			// Reads nothing after the token, because decodeDataAll takes no arguments. The result
			// is sent as a typed list.
			case TRANSACTION_decodeDataAll: {
				data.enforceInterface(descriptor);
				List<RecognitionTelephone> result = this.decodeDataAll();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_requestHomeEntityDataOnLine: {
				data.enforceInterface(descriptor);
				HomeEntity result = this.requestHomeEntityDataOnLine();
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_requestHomeEntityDataLocal: {
				data.enforceInterface(descriptor);
				HomeEntity result = this.requestHomeEntityDataLocal();
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_requestRealTimeStatus: {
				data.enforceInterface(descriptor);
				RealTimeStatusEntity result = this.requestRealTimeStatus();
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_removeRealTimeFromUUID: {
				data.enforceInterface(descriptor);
				String uuid = data.readString();
				// A void call still writes the status header, so the Proxy's readException can
				// tell success from a reported exception.
				this.removeRealTimeFromUUID(uuid);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getNearByService: {
				data.enforceInterface(descriptor);
				List<NearbyRank> result = this.getNearByService();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_flagTelNumber: {
				data.enforceInterface(descriptor);
				String number = data.readString();
				Flag flag;
				// Mirrors the Proxy's marker for the Flag argument. Flag.CREATOR has to read the
				// fields in the same order that Flag.writeToParcel wrote them.
				if (0 != data.readInt()) {
					flag = Flag.CREATOR.createFromParcel(data);
				} else {
					flag = null;
				}
				boolean _result = this.flagTelNumber(number, flag);
				reply.writeNoException();
				// A boolean travels as an int, 1 or 0. The Proxy treats any nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_cancelTelNumberFlag: {
				data.enforceInterface(descriptor);
				String number = data.readString();
				boolean result = this.cancelTelNumberFlag(number);
				reply.writeNoException();
				reply.writeInt((result) ? 1 : 0);
				return true;
			}
			case TRANSACTION_getNumberTag: {
				data.enforceInterface(descriptor);
				String number = data.readString();
				TagTelephone result = this.getNumberTag(number);
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getAllFlags: {
				data.enforceInterface(descriptor);
				List<Flag> result = this.getAllFlags();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getAllFootmark: {
				data.enforceInterface(descriptor);
				List<Footmark> result = this.getAllFootmark();
				reply.writeNoException();
				reply.writeTypedList(result);
				return true;
			}
			case TRANSACTION_saveFootmark: {
				data.enforceInterface(descriptor);
				Footmark fm;
				// A null Footmark is sent as a single 0 and reaches saveFootmark as null. The
				// method body has to allow for that.
				if (0 != data.readInt()) {
					fm = Footmark.CREATOR.createFromParcel(data);
				} else {
					fm = null;
				}
				this.saveFootmark(fm);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_queryAttributionByNumber: {
				data.enforceInterface(descriptor);
				String number = data.readString();
				Attribution _result = this.queryAttributionByNumber(number);
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setNetSwitch: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				boolean onOff;
				// Any nonzero int becomes true, so 1 and 2 both switch on. The Proxy only ever
				// sends 1 or 0.
				if (0 != data.readInt()) {
					onOff = true;
				} else {
					onOff = false;
				}
				boolean result = setNetSwitch(type, onOff);
				reply.writeNoException();
				reply.writeInt(result?1:0);
				return true;
			}
			case TRANSACTION_getNetSwitch: {
				data.enforceInterface(descriptor);
				int type = data.readInt();
				// type is passed on unchanged. The int it may hold is up to the implementation.
				boolean result = getNetSwitch(type);
				reply.writeNoException();
				reply.writeInt(result?1:0);
				return true;
				}
			case TRANSACTION_updateOfflineFile: {
				data.enforceInterface(descriptor);
				UpdateInfo ui;
				// UpdateInfo follows the same marker rule as the other parcelable arguments. A 0
				// means updateOfflineFile receives null.
				if (0 != data.readInt()) {
					ui = UpdateInfo.CREATOR.createFromParcel(data);
				} else {
					ui = null;
				}
				updateOfflineFile(ui);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_checkUpdateOfflineFile: {
				data.enforceInterface(descriptor);
				UpdateInfo ui = checkUpdateOfflineFile();
				reply.writeNoException();
				if (ui != null) {
					reply.writeInt(1);
					ui.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getShopLogo: {
				data.enforceInterface(descriptor);
				String shopId = data.readString();
				String url = data.readString();
				// Three values are read in the order shopId, url, forceDownload, which matches
				// what the Proxy writes.
				boolean forceDownload = 0 != data.readInt();
				byte[] shopLogo = getShopLogo(shopId, url, forceDownload);
				reply.writeNoException();
				// writeByteArray records a length before the bytes, and -1 for a null array. The
				// Proxy's createByteArray therefore returns null or a copy of the same length.
				reply.writeByteArray(shopLogo);
				return true;
			}
			}
			// Codes not handled above go to Binder, which deals with its own framework codes and
			// returns false for unknown ones.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * The client side of the interface. Each method borrows a request parcel and a reply
		 * parcel from the pool, writes the token and the arguments, and sends them with transact.
		 * It then has readException raise any exception the service reported before it decodes the
		 * result. Both parcels are recycled in a finally block.
		 */
		private static class Proxy implements IVelrotoEngine {
			/**
			 * The binder of the remote Stub. All calls go through this one reference and share no
			 * other state.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				// Returns the remote binder rather than this object, so asInterface called on it
				// again builds a fresh Proxy around the same binder.
				return mRemote;
			}

			/**
			 * Not part of IVelrotoEngine. It returns the same token the proxy writes on every call.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public RecognitionTelephone queryNumberInfoFromDetail(
					String telNumber, int netType) throws RemoteException {
				// Parcels come from a shared pool. Each one obtained here must be recycled exactly
				// once, which the finally block does even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				RecognitionTelephone result = null;
				try {
					// The token must be the first thing written, because enforceInterface on the
					// service reads it before any argument.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(telNumber);
					data.writeInt(netType);
					// Flags 0 makes a two-way call. The thread blocks until the service has filled
					// the reply, so the reply can be read straight afterwards.
					mRemote.transact(TRANSACTION_queryNumberInfoFromDetail,
							data, reply, 0);
					// Reads the status header. If the service reported an exception, this rethrows
					// it here, and the result reads below are skipped.
					reply.readException();
					// A 0 marker means the service returned null, so no CREATOR call is made and
					// null is returned.
					if (0 != reply.readInt()) {
						result = RecognitionTelephone.CREATOR
								.createFromParcel(reply);
					} else {
						result = null;
					}
				} finally {
					// Recycling happens after the result has been fully read. Reading from a
					// parcel after it is recycled would see reused data.
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public RecognitionTelephone queryNumberInfoFromIncomingCall(
					String telNumber, int netType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				RecognitionTelephone result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(telNumber);
					data.writeInt(netType);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromIncomingCall, data,
							reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						result = RecognitionTelephone.CREATOR
								.createFromParcel(reply);
					} else {
						result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public RecognitionTelephone queryNumberInfoFromOutgoingCall(
					String telNumber, int netType) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				RecognitionTelephone result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(telNumber);
					data.writeInt(netType);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromOutgoingCall, data,
							reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						result = RecognitionTelephone.CREATOR
								.createFromParcel(reply);
					} else {
						result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public MessageNumberInfo queryNumberInfoFromSmsSign(String tel,
					String content) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				MessageNumberInfo _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tel);
					_data.writeString(content);
					// Two strings and no net type are sent, which matches the service case that
					// reads tel and then message.
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromSmsSign, _data,
							_reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = MessageNumberInfo.CREATOR
								.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public RecognitionTelephone queryNumberInfoFromSms(
					String telNumber, String msgContent, int netType)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				RecognitionTelephone _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(telNumber);
					_data.writeString(msgContent);
					_data.writeInt(netType);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromSms, _data,
							_reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = RecognitionTelephone.CREATOR
								.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public RecognitionTelephone queryNumberInfoFromOther(String telNumber,
					int netType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				RecognitionTelephone _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(telNumber);
					_data.writeInt(netType);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromOther, _data,
							_reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = RecognitionTelephone.CREATOR
								.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public List<RecognitionTelephone> queryNumberInfoFromCallLog(
					List<IdentifyItem> callList) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<RecognitionTelephone> result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callList is written as a count of -1, so the service sees null rather
					// than an empty list.
					data.writeTypedList(callList);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromCallLog, data,
							reply, 0);
					reply.readException();
					// The list is built from the reply, with the same count prefix that the
					// service wrote. Null comes back for -1.
					result = reply
							.createTypedArrayList(RecognitionTelephone.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public List<RecognitionTelephone> queryNumberInfoFromSmsList(
					List<String> smsSenderNumberList) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<RecognitionTelephone> result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeStringList is decoded on the service by createStringArrayList. Both use
					// the same count-then-strings layout.
					data.writeStringList(smsSenderNumberList);
					mRemote.transact(
							TRANSACTION_queryNumberInfoFromSmsList, data,
							reply, 0);
					reply.readException();
					result = reply
							.createTypedArrayList(RecognitionTelephone.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public List<RecognitionTelephone> decodeDataAll()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				List<RecognitionTelephone> result = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the token is sent. The request carries no arguments.
					mRemote.transact(TRANSACTION_decodeDataAll, data, reply,
							0);
					reply.readException();
					result = reply
							.createTypedArrayList(RecognitionTelephone.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public HomeEntity requestHomeEntityDataOnLine()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				HomeEntity _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_requestHomeEntityDataOnLine,
							_data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = HomeEntity.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public HomeEntity requestHomeEntityDataLocal()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				HomeEntity _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_requestHomeEntityDataLocal,
							_data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = HomeEntity.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public RealTimeStatusEntity requestRealTimeStatus()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				RealTimeStatusEntity _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_requestRealTimeStatus,
							_data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = RealTimeStatusEntity.CREATOR
								.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void removeRealTimeFromUUID(String uuid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(uuid);
					mRemote.transact(TRANSACTION_removeRealTimeFromUUID,
							_data, _reply, 0);
					// There is no result to read, but readException is still needed so that a
					// failure on the service shows up in the caller.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<NearbyRank> getNearByService() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<NearbyRank> _result = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNearByService,
							_data, _reply, 0);
					_reply.readException();
					// NearbyRank.CREATOR decodes each element. It must read the fields in the same
					// order that NearbyRank.writeToParcel wrote them.
					_result = _reply.createTypedArrayList(NearbyRank.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean flagTelNumber(String number, Flag flag)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(number);
					// The Flag argument goes behind the same 0 or 1 marker that the service case
					// for TRANSACTION_flagTelNumber reads.
					if (null == flag) {
						_data.writeInt(0);
					} else {
						_data.writeInt(1);
						flag.writeToParcel(_data, 0);
					}
					mRemote.transact(TRANSACTION_flagTelNumber,
							_data, _reply, 0);
					_reply.readException();
					// Converts the service's 1 or 0 back to a boolean. Any nonzero value reads as
					// true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override	
			public boolean cancelTelNumberFlag(String number) throws RemoteException {
			    Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        boolean _result;
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeString(number);
		            mRemote.transact(TRANSACTION_cancelTelNumberFlag, _data, _reply, 0);
		            _reply.readException();
		            // The service writes 1 or 0 for its boolean result. The value is read only
		            // after readException has confirmed that no exception was reported.
		            _result = 0 != _reply.readInt();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		        return _result;
			}
			
			@Override
            public TagTelephone getNumberTag(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TagTelephone _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    mRemote.transact(TRANSACTION_getNumberTag, _data, _reply, 0);
                    _reply.readException();
                    // TagTelephone follows the same marker rule as the other single-object
                    // results, so a 0 gives null.
                    if (0 != _reply.readInt()) {
                        _result = TagTelephone.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			@Override
			public List<Flag> getAllFlags() throws RemoteException {
			    Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<Flag> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllFlags, _data, _reply, 0);
                    _reply.readException();
                    // A reply holding a count of -1 becomes null instead of an empty list.
                    _result = _reply.createTypedArrayList(Flag.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
			}
			
			@Override
			public List<Footmark> getAllFootmark() throws RemoteException {
			    Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<Footmark> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAllFootmark, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(Footmark.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
			}
			
			@Override
			public void saveFootmark(Footmark fm) throws RemoteException {
			    Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the Footmark, or just 0 for null. The service reads the
                    // marker first.
                    if (null != fm) {
                    _data.writeInt(1);
                    fm.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_saveFootmark, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
			}
			
			@Override
            public Attribution queryAttributionByNumber(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Attribution _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(number);
                    mRemote.transact(TRANSACTION_queryAttributionByNumber, _data, _reply, 0);
                    _reply.readException();
                    // Attribution is decoded only when the marker is nonzero. Otherwise the caller
                    // gets null.
                    if (0 != _reply.readInt()) {
                        _result = Attribution.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

			@Override
			public boolean setNetSwitch(int type, boolean onOff)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        boolean _result;
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeInt(type);
		            // onOff is sent as 1 or 0. The service maps any nonzero value back to true.
		            _data.writeInt((onOff) ? 1 : 0);
		            mRemote.transact(TRANSACTION_setNetSwitch, _data, _reply, 0);
		            _reply.readException();
		            _result = 0 != _reply.readInt();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		        return _result;
			}
			
			@Override
            public boolean getNetSwitch(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the int type is sent. The answer is the service's boolean, sent as an
                    // int.
                    _data.writeInt(type);
                    mRemote.transact(TRANSACTION_getNetSwitch, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			@Override
            public void updateOfflineFile(UpdateInfo ui) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // UpdateInfo goes behind the usual presence marker.
                    if (null != ui) {
                        _data.writeInt(1);
                        ui.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_updateOfflineFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
			
			@Override
            public UpdateInfo checkUpdateOfflineFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UpdateInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_checkUpdateOfflineFile, _data, _reply, 0);
                    _reply.readException();
                    // A 0 marker means the service returned null, so no UpdateInfo is created.
                    if (0 != _reply.readInt()) {
                        _result = UpdateInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
			@Override
            public byte[] getShopLogo(String shopId, String url, boolean forceDownload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(shopId);
                    _data.writeString(url);
                    // The booleans are encoded as 1 or 0, after the two strings, in the order the
                    // service reads them.
                    _data.writeInt(forceDownload?1:0);
                    mRemote.transact(TRANSACTION_getShopLogo, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray reads the length header. -1 yields null, and any other
                    // length yields a new array of that size.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
			
		}
	}

	/**
	 * Through the Proxy, a null from the service comes back as null, because of the 0 marker.
	 * netType is passed through as a plain int and is not checked by this layer.
	 */
	public RecognitionTelephone queryNumberInfoFromDetail(String telNumber,
			int netType) throws RemoteException;

	public RecognitionTelephone queryNumberInfoFromIncomingCall(
			String telNumber, int netType) throws RemoteException;

	public RecognitionTelephone queryNumberInfoFromOutgoingCall(
			String telNumber, int netType) throws RemoteException;

	/**
	 * Unlike the other single-number queries, this one takes two strings and no net type, and it
	 * returns a MessageNumberInfo.
	 */
	public MessageNumberInfo queryNumberInfoFromSmsSign(String tel,
			String content) throws RemoteException;

	public RecognitionTelephone queryNumberInfoFromSms(
			String telNumber, String msgContent, int netType) throws RemoteException;

	public RecognitionTelephone queryNumberInfoFromOther(String telNumber,
			int netType) throws RemoteException;

	/**
	 * Through the Proxy, a null list passed in reaches the service as null, and a null result
	 * comes back as null.
	 */
	public List<RecognitionTelephone> queryNumberInfoFromCallLog(
			List<IdentifyItem> callList) throws RemoteException;

	/**
	 * The list goes over the wire as plain strings. Null lists and empty lists keep their
	 * distinction in both directions.
	 */
	public List<RecognitionTelephone> queryNumberInfoFromSmsList(
			List<String> smsSenderNumberList) throws RemoteException;

	/**
	 * Takes no input. The list that the service returns is copied element by element into the
	 * reply.
	 */
	public List<RecognitionTelephone> decodeDataAll() throws RemoteException;
	
	public RealTimeStatusEntity requestRealTimeStatus() throws RemoteException;
	
	/**
	 * No result comes back. The caller learns of failure only through a RemoteException, which
	 * includes one relayed from the service.
	 */
	public void removeRealTimeFromUUID(String uuid) throws RemoteException;
	
	public HomeEntity requestHomeEntityDataOnLine() throws RemoteException;
	
	public HomeEntity requestHomeEntityDataLocal() throws RemoteException;
	
	public List<NearbyRank> getNearByService() throws RemoteException;

	// flags
	public boolean flagTelNumber(String number, Flag rankFlag) throws RemoteException;//标记
	
	/**
	 * The service's boolean result is sent back as 1 or 0.
	 */
	public boolean cancelTelNumberFlag(String number) throws RemoteException; //取消标记
	
	/**
	 * Returns null through the Proxy when the service returns null.
	 */
	public TagTelephone getNumberTag(String number) throws RemoteException;
	
	public List<Flag> getAllFlags() throws RemoteException;
	
	public List<Footmark> getAllFootmark() throws RemoteException;
	
	/**
	 * fm may be null. The Proxy sends the 0 marker, and the service then calls this method with
	 * null.
	 */
	public void saveFootmark(Footmark fm) throws RemoteException;
	
	public Attribution queryAttributionByNumber(String number) throws RemoteException;
	
    /**
     * Both arguments are passed through unchanged. The boolean result is whatever the service
     * returns, sent as 1 or 0.
     */
    public boolean setNetSwitch(int type, boolean onOff) throws RemoteException;
    
    public boolean getNetSwitch(int type) throws RemoteException;
    
    //upgrade
    public void updateOfflineFile(UpdateInfo ui) throws RemoteException;
    
    /**
     * A null return reaches the caller as null by way of the presence marker.
     */
    public UpdateInfo checkUpdateOfflineFile() throws RemoteException;
    
    /**
     * Through the Proxy, a null array returned by the service reaches the caller as null, and a
     * non-null array arrives as a copy.
     */
    public byte[] getShopLogo(String shopId, String url, boolean forceDownload) throws RemoteException;
}
