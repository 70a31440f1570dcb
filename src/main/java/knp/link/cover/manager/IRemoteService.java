/*
 * Binder interface that lets a client register and unregister an IRemoteServiceCallback with a
 * service. The service subclasses Stub and implements the two methods. Clients wrap the IBinder
 * they receive with asInterface, which gives back the local object directly or a Proxy that puts
 * each call into parcels. Both sides must agree on DESCRIPTOR and the transaction codes. Each
 * request carries the interface token and the callback binder, and each reply carries an exception
 * marker and then an int, 1 or 0, for the boolean result.
 */
package knp.link.cover.manager;

public interface IRemoteService extends android.os.IInterface {
	
	public static abstract class Stub extends android.os.Binder implements IRemoteService {
			/**
			 * Codes are assigned by position from FIRST_CALL_TRANSACTION; changing them breaks
			 * compatibility with a peer built against the old values.
			 */
			static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION + 0);

			static final int TRANSACTION_unregisterCallback = (FIRST_CALL_TRANSACTION + 1);

			private static final String DESCRIPTOR = "knp.link.cover.manager.IRemoteService";
			
			public Stub() {
				this.attachInterface(this, DESCRIPTOR);
			}
			
			public static IRemoteService asInterface(android.os.IBinder obj) {
				if ((obj == null)) {
					return null;
				}
				// When the binder lives in this process, queryLocalInterface returns the Stub
				// itself and calls skip parceling altogether.
				android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (((iin != null) && (iin instanceof IRemoteService))) {
					return ((IRemoteService) iin);
				}
				return new IRemoteService.Stub.Proxy(obj);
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
				case TRANSACTION_registerCallback: {
					// Checks the token the Proxy wrote with writeInterfaceToken, rejecting a
					// parcel meant for another interface.
					data.enforceInterface(DESCRIPTOR);
					IRemoteServiceCallback _arg0;
					// A null callback sent by the Proxy arrives as a null binder, and asInterface
					// turns it back into null.
					_arg0 = IRemoteServiceCallback.Stub.asInterface(data
							.readStrongBinder());
					boolean _result = this.registerCallback(_arg0);
					reply.writeNoException();
					// The boolean travels as an int because the Proxy reads it with readInt and
					// compares it against 0.
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					IRemoteServiceCallback _arg0;
					_arg0 = IRemoteServiceCallback.Stub.asInterface(data
							.readStrongBinder());
					boolean _result = this.unregisterCallback(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
				}
				// Unknown codes fall through to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			
			private static class Proxy implements IRemoteService {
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

				public boolean registerCallback(IRemoteServiceCallback cb)
						throws android.os.RemoteException {
					android.os.Parcel _data = android.os.Parcel.obtain();
					android.os.Parcel _reply = android.os.Parcel.obtain();
					boolean _result;
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
								: (null)));
						mRemote.transact(
								Stub.TRANSACTION_registerCallback, _data,
								_reply, 0);
						// Rethrows any exception the remote side reported; it must come before
						// readInt because the reply starts with that marker.
						_reply.readException();
						_result = (0 != _reply.readInt());
					} finally {
						// Parcels taken with obtain are recycled in finally, so they return to the
						// pool even when transact throws.
						_reply.recycle();
						_data.recycle();
					}
					return _result;
				}

				public boolean unregisterCallback(IRemoteServiceCallback cb)
						throws android.os.RemoteException {
					android.os.Parcel _data = android.os.Parcel.obtain();
					android.os.Parcel _reply = android.os.Parcel.obtain();
					boolean _result;
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
								: (null)));
						mRemote.transact(
								Stub.TRANSACTION_unregisterCallback, _data,
								_reply, 0);
						// Same reply layout as registerCallback: exception marker first, then the
						// int result.
						_reply.readException();
						_result = (0 != _reply.readInt());
					} finally {
						_reply.recycle();
						_data.recycle();
					}
					return _result;
				}
			}
			
	}

	public boolean registerCallback(IRemoteServiceCallback cb)
			throws android.os.RemoteException;

	
	public boolean unregisterCallback(IRemoteServiceCallback cb)
			throws android.os.RemoteException;
}
