package fred.weather3.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import java.security.SecureRandom;

import rx.Observable;
import rx.Subscriber;

public class LicenseServiceObservable implements ServiceConnection,
		Observable.OnSubscribe<License> {

	/**
	 * This is a pointer to the Context; we use it for binding (and
	 * unbinding) to the Market application's service.
	 */
	Context context;

	/**
	 * This is the service that we're connected to. It provides an interface to
	 * send license check requests.
	 * This is populated when the connection is established and is set to
	 * <code>null</code> at all other times.
	 */
	private ILicensingService licensingService;

	private Subscriber<? super License> subscriber;

	public static final int LICENSED = 0x0;
	public static final int NOT_LICENSED = 0x1;
	public static final int LICENSED_OLD_KEY = 0x2;
	public static final int ERROR_NOT_MARKET_MANAGED = 0x3;
	public static final int ERROR_SERVER_FAILURE = 0x4;
	public static final int ERROR_OVER_QUOTA = 0x5;

	public static final int ERROR_CONTACTING_SERVER = 0x101;
	public static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
	public static final int ERROR_NON_MATCHING_UID = 0x103;

	private static final SecureRandom random = new SecureRandom();

	public static final String signed_data_key = "signed_data";
	public static final String signature_key = "signature";
	public static final String preference_file_key = "LicenseStore";

	SharedPreferences preferences;

	public static Observable<License> getLicense(Context context) {
		return Observable.create(new LicenseServiceObservable(context));
	}

	private LicenseServiceObservable(Context context) {
		this.context = context;
		this.preferences = this.context.getSharedPreferences(
				preference_file_key, Context.MODE_PRIVATE);
	}

	@Override
	public void call(Subscriber<? super License> subscriber) {
		this.subscriber = subscriber;
		String signedData = preferences.getString(signed_data_key, null);
		String signature = preferences.getString(signature_key, null);
		if ((signature != null) && (signedData != null)) {
			finishCheck(new License(signedData, signature));
		} else {
			try {
				// Construct the intent and bind to the licensing service.
				Intent i = new Intent(
						"com.android.vending.licensing.ILicensingService");
				i.setPackage("com.android.vending");
				boolean success = context.bindService(i, this,
						Context.BIND_AUTO_CREATE);
				if (!success) {
					doError(new LicensingException(
							"Could not bind to licensing service."));
				}
			} catch (SecurityException e) {
				doError(new LicensingException("Licensing permission missing."));
			}
		}
	}

	protected void finishCheck(License license) {
		unbind();
		subscriber.onNext(license);
		subscriber.onCompleted();
	}

	protected void doError(Exception e) {
		unbind();
		subscriber.onError(e);
	}

	private void unbind() {
		if (licensingService != null) {
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
			}
			licensingService = null;
		}
	}

	public static class LicensingException extends Exception {

		public LicensingException(String message) {
			super(message);
		}

	}

	public static class UnlicensedException extends Exception {
		int responseCode;

		public UnlicensedException(int responseCode) {
			this.responseCode = responseCode;
		}

		public int getResponseCode() {
			return responseCode;
		}

	}

	/**
	 * Receives the callback from the ILicensing interface. A licensed
	 * response is cached and delivered; any other response is an error.
	 */
	private class LicenseResultListener extends ILicenseResultListener.Stub {

		public LicenseResultListener() {

		}

		@Override
		public void verifyLicense(int responseCode, String signedData,
				String signature) {

			if (responseCode == LICENSED) {
				preferences.edit().putString(signed_data_key, signedData)
						.putString(signature_key, signature).apply();
				finishCheck(new License(signedData, signature));

			} else {
				doError(new UnlicensedException(responseCode));
			}
		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (!subscriber.isUnsubscribed()) {
			licensingService = ILicensingService.Stub.asInterface(service);
			try {
				licensingService.checkLicense(random.nextInt(),
						context.getPackageName(), new LicenseResultListener());
			} catch (RemoteException e) {
				doError(e);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the connection with the service has been
		// unexpectedly disconnected.
		if (!subscriber.isUnsubscribed()) {
			subscriber.onError(new LicensingException("Service unexpectedly disconnected."));
		}
	}

}
