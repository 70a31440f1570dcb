/*
 * Binder interface the service uses to push a long value to a registered client. The client
 * implements valueChanged on a Stub subclass, and the service calls it through whatever
 * asInterface returns. When the callback lives in another process, the Proxy sends the value as a
 * one-way transaction, so the service does not wait for the client to handle it.
 */
package knp.link.cover.manager;

public interface IRemoteServiceCallback extends android.os.IInterface {
	
	public static abstract class Stub extends android.os.Binder implements
			IRemoteServiceCallback {
		private static final String DESCRIPTOR = "knp.link.cover.manager.IRemoteServiceCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteServiceCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IRemoteServiceCallback))) {
				return ((IRemoteServiceCallback) iin);
			}
			return new IRemoteServiceCallback.Stub.Proxy(obj);
		}

		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				// Reads exactly the one long that Proxy.valueChanged writes after the token; no
				// reply is written because the call is one-way.
				case TRANSACTION_valueChanged: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0;
					_arg0 = data.readLong();
					this.valueChanged(_arg0);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteServiceCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void valueChanged(long value) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(value);
					// FLAG_ONEWAY with a null reply parcel makes transact return at once, so
					// exceptions thrown in the client are not reported back.
					mRemote.transact(Stub.TRANSACTION_valueChanged, _data, null,
							android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * The only call code here; Stub and Proxy both rely on this same value.
		 */
		static final int TRANSACTION_valueChanged = (FIRST_CALL_TRANSACTION + 0);
	}

	public void valueChanged(long value) throws android.os.RemoteException;
}
