package de.zentedor.tools.gps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.article.ContactList;
import app.article.IntentBundle;
import app.article.ParserDebug;
import app.article.PermissionUtils;
import app.core.events.ArrayActionListener;
import app.resources2.LayoutIds;
import app.shared.tools.gps.StringIds;
import app.location2.LocationCallback;
import app.location.AddressLookupTask;
import app.location.AddressXml;
import app.location.GmsLocationProvider;
import app.location.GpsLocationProvider;
import app.playservices.PlayServicesCheck;
import app.util.IntentLauncher;
import app.util.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.DialogResultListener;
import de.zentedor.tools.ui.EmptyHooksFragment;
import de.zentedor.tools.ui.FieldDialog;
import de.zentedor.tools.ui.DialogDelegate;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.fragment.AddressListener;
import de.zentedor.tools.ui.systembar.SystemBarTint;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that finds the current location and looks up its address. It returns the address as XML
 * under the key "address" with RESULT_OK, or RESULT_CANCELED when none was found.
 */
public final class CsGpsDlgActivity extends EmptyHooksFragment implements AddressListener, LocationCallback, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Último endereço encontrado; null enquanto nenhum endereço foi determinado.
	 */
	private Address lastAddress = null;
	/** Flag que indica que uma localização já foi recebida; as seguintes são ignoradas. */
	private boolean resolving = false;
	/** Provedor de localização por GPS; usado também para verificar se a localização está ativada. */
	private GpsLocationProvider playServicesChecker;
	/** Thread que determina o endereço a partir da localização. */
	private AddressLookupTask locationThread;
	/** Provedor de localização através do Google Play services. */
	private GmsLocationProvider locationClient;

	/** Armazena o primeiro endereço encontrado e fecha a atividade; sem endereço, fecha com mensagem de erro. */
	private final void handleAddresses(List<Address> addresses) {
		final boolean debug = ParserDebug.debug;
		if (debug) {
			ParserDebug.logDebug(this, "Address found");
		}
		// An empty list ends the activity with the default "address not found" message.
		if (addresses.size() > 0) {
			if (debug) {
				ParserDebug.logDebug(this, "Address found2");
				for (Address address : addresses) {
					List<String> info = new ArrayList<String>();

					// getMaxAddressLineIndex returns -1 when there are no lines, so this loop then
					// runs zero times.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						info.add("AddressLine " + (i + 1) + ": " + address.getAddressLine(i));
					}

					info.add("AdminArea: " + address.getAdminArea());
					info.add("CountryCode: " + address.getCountryCode());
					info.add("CountryName: " + address.getCountryName());
					info.add("FeatureName: " + address.getFeatureName());
					info.add("Latitude: " + address.getLatitude());
					info.add("Locality: " + address.getLocality());
					info.add("Longitude: " + address.getLongitude());
					info.add("Phone: " + address.getPhone());
					info.add("PostalCode: " + address.getPostalCode());
					info.add("Premises: " + address.getPremises());
					info.add("SubAdminArea: " + address.getSubAdminArea());
					info.add("SubLocality: " + address.getSubLocality());
					info.add("SubThoroughfare: " + address.getSubThoroughfare());
					info.add("Url: " + address.getUrl());

					ParserDebug.logDebug(this, "Address");
					for (String line : info) {
						ParserDebug.logDebug(this, line);
					}
				}
				ParserDebug.logDebug(this, "Address found3");
			}
			synchronized (this) {
				// Only the first address is kept. The lock guards the write, because this method
				// runs from the lookup's callback.
				lastAddress = addresses.get(0);
			}
			if (ParserDebug.debug) {
				ParserDebug.logDebug(this, "prepareFinish");
			}

			// finish is posted to the UI thread because this may run on the lookup thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		} else {
			if (debug) {
				ParserDebug.logDebug(this, "preparefinishWithNoLocation");
			}
			synchronized (this) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishWithError(null);
					}
				});
			}
		}
	}

	/** Zeigt eine Fehlermeldung an und beendet die Activity.<br/> */
	private final void finishWithError(String message) {
		if (message == null) {
			ViewUtils.showToast(this, StringIds.addressNotFound, Toast.LENGTH_SHORT);
		} else {
			ViewUtils.showToastText(this, message, Toast.LENGTH_SHORT);
		}
		finish();
	}

	public static final ContactList.Address2 getAddressResult(Context context, Intent data) {
		IntentBundle bundle = new IntentBundle(context, data);

		String resultXml = bundle.getStringOrDefault("address", null);

		return AddressXml.parseAddress(resultXml);
	}

	/* Synchronisierter Zugriff auf das Flag resolving: */

	private synchronized final boolean isResolving() {
		return resolving;
	}

	private synchronized final void setResolving(boolean value) {
		this.resolving = value;
	}

	/**
	 * Startet die Activity für den Dialog, sofern das Permission verfügbar ist.
	 */
	private final static void startGpsDialog(final Activity activity, int requestCode) {
		// The dialog activity starts only if the permission check passes. A denied request
		// therefore starts nothing.
		if (PermissionUtils.checkLocationPermission(activity, true)) {
			Intent intent = BaseActivity.createPlainIntent(activity, CsGpsDlgActivity.class);
			BaseActivity.startActivityForResultSafely(activity, requestCode, intent);
		}
	}

	/**
	 * Statische Methode, die das GPS-Permission anfragt und danach den GPS-Dialog lädt.
	 * 
	 * @param activity Aktivität, die den GPS-Dialog lädt.
	 * @param resultCode Request-Code der Berechtigungsanfrage.
	 * @param requestCode Request-Code, mit dem der GPS-Dialog gestartet wird.
	 */
	public final static void requestLocationPermission(BaseActivity activity, final int requestCode, int resultCode) {
		if (activity != null) {
			activity.requestPermissionsWithArray(resultCode, new ArrayActionListener() {
				@Override
				public final void onArrayAction(
						BaseActivity activity,
						int permissionRequestCode,
						String[] permissions,
						int[] grantResults,
						boolean userInteraction,
						boolean dontAskAgain) {
					// Runs whatever the grant results are; startGpsDialog checks the permission
					// again.
					startGpsDialog(activity, requestCode);
				}
			}, PermissionUtils.Permission.permissionAccessFineLocation);
		}
	}

	@Override
	protected final SystemBarTint createSystemBarConfig() {
		return SystemBarTint.createDefault();
	}

	@Override
	protected final void restoreObject(Bundle savedInstanceState, Object instance, int dataIndex) {
		setContentView(LayoutIds.layoutId);

		// The GPS provider also serves reset as the check whether location is enabled.
		playServicesChecker = new GpsLocationProvider(this, 5000L, 35000L, this);
		locationClient = new GmsLocationProvider(this, this, this, 3000L, 5000L, 35000L);
	}

	/**
	 * Beendet den Adresstask, falls vorhanden.<br>
	 * Falls die Adresse gefunden wurde, wird Adresse und Ergebnis erstellt, andernfalls nur das Abbruch-Ergebnis.
	 */
	@Override
	protected final void finishInternal() {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "finish");
		}
		if (locationThread != null) {
			// Interrupts a lookup still running so it does not report after the activity ends.
			locationThread.interrupt();
		}
		if (locationClient != null) {
			locationClient.removeUpdates2();
		}
		if (playServicesChecker != null) {
			playServicesChecker.stopUpdates();
		}

		if (lastAddress != null) {
			String line1 = null;
			String line2 = null;
			String line3 = null;
			String postalCode = null;
			String state = null;
			String countryCode = null;
			String countryName = null;
			String townName = null;

			if (lastAddress.getMaxAddressLineIndex() + 1 > 0) {
				line1 = lastAddress.getAddressLine(0);
			}
			postalCode = lastAddress.getPostalCode();
			countryCode = lastAddress.getCountryCode();
			countryName = lastAddress.getCountryName();
			townName = lastAddress.getLocality();
			state = lastAddress.getAdminArea();

			// nullToEmpty makes every field non-null in the result.
			ContactList.Address2 result =
					new ContactList.Address2(StringUtils.nullToEmpty(line1), StringUtils.nullToEmpty(line2), StringUtils.nullToEmpty(line3),
							StringUtils.nullToEmpty(postalCode), StringUtils.nullToEmpty(state), StringUtils.nullToEmpty(countryCode),
							StringUtils.nullToEmpty(countryName), StringUtils.nullToEmpty(townName));

			IntentBundle resultData = new IntentBundle(this);
			resultData.putString("address", AddressXml.toXml(result));
			setResultBuilder(RESULT_OK, resultData);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finishInternal();
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// reset runs on every start, so returning from the location settings screen checks again
		// and starts locating.
		reset();
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		if (ParserDebug.debug) {
			ParserDebug.logDebug(this, "onConnectionFailed()");
		}
		/*
		 * Google Play services can resolve some errors it detects. If the error has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (result.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				ParserDebug.logError(this, e, true);
				// Sending the resolution failed. A null location with no message ends the activity
				// with the default error toast.
				deliverLocation(null, null);
			}
		} else {
			// Errors without a resolution are handled by the location client.
			locationClient.handleConnectionError(result);
		}
	}

	@Override
	public final void deliverLocation(Location location, String errorMessage) {
		// Only the first delivery is handled. Later ones are ignored because resolving stays set.
		if (!isResolving()) {
			setResolving(true);
			if (location != null) {
				// Both providers are stopped before the address lookup starts, so no further fixes
				// arrive.
				locationClient.removeUpdates2();
				playServicesChecker.stopUpdates();

				if (ParserDebug.debug) {
					ParserDebug.logDebug(this, "onLocationChanged(): Long: " + location.getLongitude() + ", Lat: " + location.getLatitude() + ", Alt: "
							+ location.getAltitude());
					ParserDebug.logDebug(this, "https://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude());
				}
				locationThread = new AddressLookupTask(this, location, 1, this);
				locationThread.start();
			} else {
				// Without a location, errorMessage is shown as a toast, or the default message if
				// it is null.
				finishWithError(errorMessage);
			}
		}
	}

	@Override
	public final void onAddresses(Thread caller, List<Address> addresses) {
		handleAddresses(addresses);
	}

	@Override
	public final void reset() {
		// Showing GPS-Dialog if not enabled
		if (!playServicesChecker.isEnabled(this)) {
			final Activity activity = this;
			DialogResultListener listener = new DialogResultListener() {
				@Override
				public final void onDialogResult(DialogDelegate<?> controller, DialogResult result) {
					DialogResult dr = result;
					switch (dr) {
					// Positive opens the location settings; any other result finishes the
					// activity.
					case drPositive:
						IntentLauncher.openLocationSettings(activity);
						break;
					default:
						activity.finish();
						break;
					}
				}
			};
			new FieldDialog()
					.setTitleText(StringIds.gpsDisabledTitle)
					.setMessageResId(StringIds.gpsDisabledMessage)
					.setPositiveButtonText(StringIds.openSettings)
					.setNegativeButtonText(StringIds.cancel)
					.showDialog(this, listener);
		} else {
			synchronized (this) {
				// With Play services the Play services client is used; otherwise the GPS provider
				// locates the position.
				if (PlayServicesCheck.isAvailable(this)) {
					if (ParserDebug.debug) {
						ParserDebug.logDebug(this, "Google Play services is available.");
					}
					// The Google Play services APK is okay, so try to get the current location.
					locationClient.requestUpdates2();
				} else {
					if (ParserDebug.debug) {
						ParserDebug.logInfo(this, "Google Play services isn't available.");
					}

					// The device doesn't have the required Google Play services APK, so try to locate the position over the GPS.
					playServicesChecker.startUpdates();
				}
			}
		}
	}
}
