/*
 * Checks whether Google Play lists a newer version of the running app and, if it does, offers an
 * update dialog. register must run first, because it stores the package name and installed version
 * name that the check reads; registerDialogString supplies the dialog texts.
 * checkUpdateAndShowUpdateAlertDialog downloads the store page on a background thread, takes the
 * listed version out of the HTML and compares it with the installed one. The static flags
 * updateAlertWillShow and updateAlertShowImmediately link this to showUpdateAlertDialog, so the
 * dialog appears whether that call comes before or after the check finishes.
 */
package com.privodex.lib.others;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.privodex.lib.control.JBCLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class JBCheckUpdate {
	
	
// Listener
	
	public interface OnCheckUpdateListener {
		public void onCheckUpdateComplete();
		public void onCheckUpdateCancel();
	}
	
	
// Common
	
	private static final String TAG = JBCheckUpdate.class.getSimpleName();
	
	
// Private - Member
	
	private static String versionString = null;
	private static String packageNameString = null;
	
	private static String updateTitleString;
	private static String updateMessageString;
	private static String okButtonTitleString;
	private static String laterButtonTitleString;
	
	/**
	 * Set by showUpdateAlertDialog when it runs before a newer version is known, asking the
	 * background check to show the dialog itself once it finds one.
	 */
	private static boolean updateAlertShowImmediately;
	/**
	 * True once the check has found a newer version and the dialog has not been shown yet.
	 */
	private static boolean updateAlertWillShow;
	
	
// Private - Reference member
	
	private static WeakReference<OnCheckUpdateListener> onCheckUpdateListener;
	
	
// Public - Get & set
	
	public static final void checkUpdateAndShowUpdateAlertDialog() {
		// Both flags are reset so that a result or request from an earlier check does not carry
		// over.
		updateAlertWillShow = false;
		updateAlertShowImmediately = false;
		
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					URL versionInfoURL = new URL(getGooglePlayVersionInfoPath());
					
					HttpURLConnection connection;
					connection = (HttpURLConnection) versionInfoURL.openConnection();
					
					InputStream inputStream = new BufferedInputStream(connection.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder googlePlayVersionBuilder = new StringBuilder();
					String line;
					
					// Lines are joined without separators before the version marker is searched
					// for.
					while ((line = reader.readLine()) != null) {
						googlePlayVersionBuilder.append(line);
					}
					
					Log.i(TAG, googlePlayVersionBuilder.toString());
					
					String googlePlayVersionString = getGooglePlayVersionString(googlePlayVersionBuilder.toString());
					
					// Example: store "3.2.2" against installed "3.2.1" compares above 0, so the
					// flag is set; an equal or lower store version leaves it false.
					if (compareVersions(googlePlayVersionString, versionString) > 0) {
						// Need update, because 3.2.1 < 3.2.2
						updateAlertWillShow = true;
					}
					
					// Does need to show immediately??
					if (updateAlertWillShow && updateAlertShowImmediately) {
						// Reached only when showUpdateAlertDialog already ran before the result
						// arrived.
						showUpdateAlertDialog();
					}
					
				} catch (Exception exception) {
					// Network errors, a page without the marker and non-numeric version parts all
					// end here, and no dialog is shown.
					exception.printStackTrace();
				}
			}
		}, JBThread.Type.NEW);
		
	}
	
	
// Utils - Private
	
	public static final String getGooglePlayVersionInfoPath() {
		// The hl=en parameter asks for the English page, whose markup getGooglePlayVersionString
		// searches.
		return "https://play.google.com/store/apps/details?id=" + packageNameString + "&hl=en";
	}
	
	private static String getGooglePlayVersionString(String source) {
		int startIndex, endIndex;
		
		// Takes the text after the first ">" that follows the marker, up to the next "<":
		// softwareVersion">3.2.2 </div> gives "3.2.2" after trimming.
		startIndex = source.indexOf("softwareVersion");
		startIndex = source.indexOf(">", startIndex);
		endIndex = source.indexOf("<", startIndex);
		
		return source.substring(startIndex + 1, endIndex).trim();
	}
	
	/**
	 * Compares the parts as numbers, a missing part counting as 0: "3.2.10" is above "3.2.9".
	 * Non-numeric parts throw, and the caller catches that.
	 */
	private static int compareVersions(String first, String second) {
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		
		for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
			int firstPart = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
			int secondPart = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
			
			if (firstPart != secondPart) {
				return firstPart < secondPart ? -1 : 1;
			}
		}
		
		return 0;
	}
	
	
// Public - Get & Set
	
	public static void register(final Application application, OnCheckUpdateListener listener) {
		packageNameString = application.getPackageName();
		
		try {
			versionString = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// This fallback compares above versions whose first part is below 99, such as 3.2.1.
			versionString = "99.9";
		}
		
		Log.e(TAG, "VERSION : " + versionString);
		
		// Replaces any listener from an earlier register call.
		onCheckUpdateListener = new WeakReference<OnCheckUpdateListener>(listener);
	}
	
	
	public static void registerDialogString(String updateTitleString, String updateMessageString,
	                                        String okButtonTitleString, String laterButtonTitleString) {
		JBCheckUpdate.updateTitleString = updateTitleString;
		JBCheckUpdate.updateMessageString = updateMessageString;
		JBCheckUpdate.okButtonTitleString = okButtonTitleString;
		JBCheckUpdate.laterButtonTitleString = laterButtonTitleString;
	}
	
	public final static void showUpdateAlertDialog() {
		// If the check has already found a newer version, the dialog is shown now; otherwise the
		// request is recorded so the check shows it when it finishes.
		if (updateAlertWillShow)
		// Update dialog show
		{
			// Call main thread
			JBThread.runAsyncOnMain(new Runnable() {
				@Override
				public void run() {
					JBFeature.showDialog(updateTitleString, updateMessageString,
							okButtonTitleString, laterButtonTitleString,
							new Runnable() {
								@Override
								public void run() {
									// Log event
									JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "OK"));
									
									// On OK the choice is logged, the listener is told, and the
									// package's store page is then opened through the market:
									// scheme.
									if (onCheckUpdateListener.get() != null)
										onCheckUpdateListener.get().onCheckUpdateComplete();
									
									Uri uri = Uri.parse("market://details?id=" + packageNameString);
									
									JBFeature.startActivityExternal(new Intent(Intent.ACTION_VIEW, uri));
								}
							}, new Runnable() {
								@Override
								public void run() {
									// Log event
									JBCLog.logEvent("UpdateNoti", JBCLog.getParams("Choice", "Later"));
									if (onCheckUpdateListener.get() != null)
										onCheckUpdateListener.get().onCheckUpdateCancel();
								}
							});
				}
			});
			
			// Cleared right after posting, so a second call does not queue another dialog and
			// instead sets updateAlertShowImmediately.
			updateAlertWillShow = false;
		} else
		// Show dialog later
		{
			// If no newer version turns up, this flag stays set without effect until the next
			// check resets it.
			updateAlertShowImmediately = true;
		}
	}
	
	
}
