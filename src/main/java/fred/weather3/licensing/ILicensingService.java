package fred.weather3.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Used to issue license check requests to Android Market. The service is
 * retrieved by binding to "com.android.vending.licensing.ILicensingService".
 * 
 */

public interface ILicensingService extends IInterface {

	/**
	 * Given a package name and nonce value, retrieves a signed license proving
	 * that the user has purchased an application with that package name or is
	 * entitled to use the application.
	 * 
	 * @param nonce
	 *            a random number to associate with the response
	 * @param packageName
	 *            the application's package name
	 * @param listener
	 *            the interface to deliver responses to.
	 */
	void checkLicense(long nonce, String packageName,
			ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService {

		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ILicensingService interface,
		 * generating a proxy if needed.
		 */
		public static ILicensingService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILicensingService))) {
				return ((ILicensingService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_checkLicense: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				java.lang.String _arg1;
				_arg1 = data.readString();
				ILicenseResultListener _arg2;
				_arg2 = ILicenseResultListener.Stub.asInterface(data
						.readStrongBinder());
				this.checkLicense(_arg0, _arg1, _arg2);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILicensingService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void checkLicense(long nonce, String packageName,
					ILicenseResultListener listener) throws RemoteException {

				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(nonce);
					_data.writeString(packageName);
					_data.writeStrongBinder((((listener != null) ? (listener
							.asBinder()) : (null))));
					mRemote.transact(Stub.TRANSACTION_checkLicense, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}

		static final int TRANSACTION_checkLicense = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
