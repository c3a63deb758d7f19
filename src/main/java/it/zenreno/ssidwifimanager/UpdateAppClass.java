/*
 * Checks a server for a newer build of the app, downloads the package and hands it to the system
 * installer, with all state kept in static fields. updateAppProcedure picks a mirror and starts
 * DownloadUpdateInfo, whose result goes through parseByDOM. If a newer, compatible version is
 * offered, DisplayHtmlMessage asks the user, and its yes button starts DownloadAppFile. After the
 * download, doApkFileCheckSum verifies the file and calls installNewApkFile. appContext must be
 * set, by GetUpdateInfoURL or downloadApkfile, before either task's callbacks run, because they
 * read it and not a context of their own.
 */
package it.zenreno.ssidwifimanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spanned;

import androidx.core.content.FileProvider;

import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UpdateAppClass {

	/**
	 * Prefix for both the info file and the package URL, set by updateAppProcedure from
	 * getMirrorSiteURL.
	 */
	public static       String        myBaseURL         = "";
	/**
	 * Integer version number offered by the server; parseByDOM only offers it when it exceeds
	 * buildConfigNumber.
	 */
	public static       int           apkVersionName    = 0;
	public static       String        apkVersionString  = "";
	public static       String        apkFileName       = "";
	public static       String        apkChangedDate    = "";
	public static       long          apkFileSize       = 0;
	/**
	 * Content length the server reported for the package, or the bytes actually read when the
	 * server sent none; doApkFileCheckSum compares it with apkFileSize when there is no checksum.
	 */
	public static       long          origFileSize      = 0;
	public static       String        apkWhatsNew       = "";
	/**
	 * Hex digest from the info file, compared case-insensitively with the SHA-1 of the download;
	 * parseByDOM resets it to empty on each parse, so an info file without a checksum falls back
	 * to the size comparison.
	 */
	public static       String        apkCheckSum       = "";
	public static       int           apkMinsdkversion  = 0;
	/**
	 * Context that every async callback here uses for strings and dialogs; it is replaced on each
	 * new check or download.
	 */
	public static       Context       appContext        = null;
	public static       ProgressDialog progressadd       = null;

	/**
	 * Threshold that updateAppProcedure sets before each check; an offered version equal to or
	 * below it is reported as no update.
	 */
	public static       int           buildConfigNumber = 0;

	/**
	 * Base URLs that getMirrorSiteURL cycles through, one per call, so consecutive checks use
	 * different servers.
	 */
	public static final String[] updateMirrors = new String[] {
			"https://mirror01.example/Download/",
			"https://mirror02.example/Download/",
			"https://mirror03.example/Download/",
			"https://mirror04.example/Download/",
			"https://mirror05.example/Download/",
			"https://mirror06.example/Download/",
			"https://mirror07.example/Download/",
			"https://mirror08.example/Download/",
			"https://mirror09.example/Download/",
			"https://mirror10.example/Download/",
			"https://mirror11.example/Download/",
			"https://mirror12.example/Download/"
	};

	// -------------------------------------------------------------------
	@SuppressLint("StaticFieldLeak")
	public static class DownloadUpdateInfo extends AdvancedAsyncTask<String, Void, Boolean> {

		public String       strurl      = "";
		public int          httpResult  = -1;
		public String       XMLstring;
		public String       URLresponse;

		@Override
		public Boolean doInBackground(String... urls) {

			// Only the first URL passed to execute is used.
			strurl = urls[0];
			MyDebug.Log_d("__SendPacket__XML_URL__", strurl);

			try {
				URL url = new URL(strurl);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set, so a server that accepts the connection but
				// answers slowly can still hold the background thread.
				urlConnection.setConnectTimeout(5000); // set the timeout for 5 seconds
				httpResult = urlConnection.getResponseCode();

				if (httpResult == HttpURLConnection.HTTP_OK) {

					try {

						InputStream in = new BufferedInputStream(urlConnection.getInputStream());

						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder sb = new StringBuilder();
						String line;
						// Each line gets its newline back, so the XML keeps its line structure for
						// the parser.
						while ( (line = reader.readLine()) != null) {
							sb.append(line).append('\n');
						}
						XMLstring = sb.toString();

						return true;

					} finally {
						urlConnection.disconnect();
					}

				} else {

					// The server's status message is kept so onPostExecute can show it to the
					// user.
					URLresponse = urlConnection.getResponseMessage();

					MyDebug.Log_d("NOT FOUND", URLresponse + " - " + httpResult);

					return false;
				}

			} catch (MalformedURLException e) {
				MyDebug.Log_e("URL_IOException", e.getMessage());
			} catch (IOException e) {
				URLresponse = e.getMessage();
				MyDebug.Log_d("IOException", URLresponse);
			}

			return false;
		}

		@Override
		public void onPreExecute() { }

		@SuppressLint("StringFormatMatches")
		@Override
		public void onPostExecute(Boolean result) {

			// A false result covers both a non-200 status and any IO failure; in both cases
			// URLresponse holds the text to show when the network is up.
			if (result) {

				try {

					parseByDOM(XMLstring);

				} catch (ParserConfigurationException e) {
					MyDebug.Log_e("_ParserConfigurationException_", e.getMessage());
				} catch (SAXException e) {
					MyDebug.Log_e("_SAXException_", e.getMessage());
				} catch (IOException e) {
					MyDebug.Log_e("_IOException_", e.getMessage());
				} catch (NullPointerException | NumberFormatException e) {
					// no appinfo element, or a number field that is not a number
					MyDebug.Log_e("_MalformedUpdateInfo_", String.valueOf(e.getMessage()));
				}

			} else {

				// A missing connection gets a fixed message instead of the raw error, which is
				// usually less clear to the user.
				if (checkNetworkConnection(appContext)) {
					DisplayMessage(appContext, URLresponse);
				} else {
					DisplayMessage(appContext, appContext.getString(R.string.apkdownloadnonetconn));
				}

			}

		}

	}

	/**
	 * Downloads the package into the download folder while showing a cancellable progress dialog,
	 * then passes the file to doApkFileCheckSum.
	 */
	public static class DownloadAppFile extends AdvancedAsyncTask<String, Integer, Boolean> {

		public String strurl = "";
		public int httpResult = -1;
		public String URLresponse;

		public AdvancedAsyncTask<String, Integer, Boolean> updateTask = null;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// The dialog's listeners need a reference to this task to cancel it.
			updateTask = this;

			// set ProgressBar on dialog
			progressadd = new ProgressDialog(appContext, R.style.MyProgressDialog_ButtonStyle);
			progressadd.setMax(100);
			progressadd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressadd.setCancelable(true);
			progressadd.setProgress(0);
			progressadd.setProgressNumberFormat("[0 Byte]");

			if (appContext != null) {
				progressadd.setMessage(appContext.getString(R.string.apkdownloadprogresstitle));
			}

			// set a cancel listener
			progressadd.setOnCancelListener(dialog -> updateTask.cancel(true));
			// Both the dialog's cancel and its button call cancel(true); the read loop sees this
			// through isCancelled.
			progressadd.setButton(appContext.getString(R.string.apkdownloadprogresscancel), (dialog, which) -> updateTask.cancel(true));
			progressadd.show();

		}

		@Override
		public void onCancelled() {
			if (progressadd != null) progressadd.dismiss();
			super.onCancelled();
		}

		@Override
		public Boolean doInBackground(String... urls) {

			strurl = urls[0];

			MyDebug.Log_d("__SendPacket__APK__URL__", strurl);

			// Without a context there is no folder to write to, so the task fails at once.
			File path = null;
			if (appContext != null) {
				path = getDownloadFolder(appContext);
				MyDebug.Log_d("", String.valueOf(path));
			}

			if (path == null) return false;

			// Earlier downloads in the folder are removed first; on Android N and later this
			// folder is the app's whole cache directory.
			deleteAllFilesfromCache(path);

			if (progressadd != null) {
				progressadd.setProgress(0);
				progressadd.show();
			}

			try {
				URL url = new URL(strurl);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// The package download uses a shorter connect timeout, one second, than the info
				// request.
				urlConnection.setConnectTimeout(1000); // set the timeout for 1 seconds
				httpResult = urlConnection.getResponseCode();

				if (httpResult != HttpURLConnection.HTTP_OK) {

					URLresponse = urlConnection.getResponseMessage();

					MyDebug.Log_d("NOT FOUND", URLresponse + " - " + httpResult);

					return false;
				}

				boolean ret = false;

				try {
					urlConnection.connect();

					InputStream fis;
					OutputStream fos;

					// getContentLength returns -1 when the server sends no length, which turns off
					// the percentage progress below.
					origFileSize = urlConnection.getContentLength();
					MyDebug.Log_d("__apk origFileSize__", String.valueOf(origFileSize));

					// The extension is replaced with .apk, for example a name like app.bin becomes
					// app.apk; a name without a dot makes lastIndexOf return -1, substring then
					// throws, and the catch below turns that into a false result.
					int indexExtension = apkFileName.lastIndexOf('.');
					String newFileName = apkFileName.substring(0, indexExtension) + ".apk";
					// The new name is stored back so doApkFileCheckSum opens the same file.
					apkFileName = newFileName;
					MyDebug.Log_d("__apk newfilename__", newFileName);

					File file = new File(path.getPath(), newFileName);

					fis = new BufferedInputStream(urlConnection.getInputStream());
					fos = new FileOutputStream(file);

					byte[] buffer = new byte[64];
					int len1;
					long totalBytes = 0;
					String responseString;

					DecimalFormat formatter = new DecimalFormat("###,###,###");

					while ( (len1 = fis.read(buffer)) != -1) {

						// Cancellation is checked after each 64-byte read, so a cancel takes
						// effect within one small read.
						if (isCancelled()) {

							// download cancelled: stop reading and report no result
							fis.close();
							fos.close();
							return null;
						}

						totalBytes += len1;

						responseString = formatter.format(totalBytes);

						progressadd.setProgressNumberFormat("[" + responseString + " Byte]");

						if (origFileSize > 0) {

							// Multiplying before dividing keeps whole-percent precision: 512 of
							// 2048 bytes gives 51200 / 2048 = 25.
							int progValue = (int)((totalBytes * 100) / origFileSize);

							publishProgress(progValue);

						}

						fos.write(buffer, 0, len1);

					}
					fos.flush();
					fos.close();
					fis.close();

					MyDebug.Log_d("__apk transferred bytes__", String.valueOf(totalBytes));

					// a server that sends no length (-1) gets the bytes read, which the
					// checksum or the info's file size checks next
					if (origFileSize < 0) origFileSize = totalBytes;

					// A short read, such as a dropped connection that ends the stream early,
					// leaves ret false.
					if (totalBytes == origFileSize)
						ret = true;

				} catch (Exception e) {
					URLresponse = e.toString();
					MyDebug.Log_d("__RuntimeException__", URLresponse);
					e.printStackTrace();
				} finally {
					urlConnection.disconnect();
				}

				// Any exception inside the transfer has already been logged and leaves ret false,
				// and the connection is closed in the finally block before this return.
				return ret;

			} catch (MalformedURLException e) {
				MyDebug.Log_e("", e.getMessage());
			} catch (IOException e) {
				URLresponse = e.getMessage();
				MyDebug.Log_d("IOException", URLresponse);
			}

			return false;

		}

		@Override
		public void onProgressUpdate (Integer... percentage) {
			super.onProgressUpdate(percentage);
			if (progressadd != null) progressadd.setProgress(percentage[0]);
		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// nothing to show without a context
			if (appContext == null) return;

			if (progressadd != null) progressadd.dismiss();

			// Success only means the byte count matched; the file's integrity is still checked by
			// doApkFileCheckSum before installing.
			if (result) {

				MyDebug.Log_d("", "apk file downloaded");

				doApkFileCheckSum(appContext);

			} else {

				// Failures are told apart in order: no network first, then a 404 for a missing
				// package, then any other error.
				if (!checkNetworkConnection(appContext))
					DisplayMessage(appContext, appContext.getString(R.string.apkdownloadnonetconn));
				else if (httpResult == HttpURLConnection.HTTP_NOT_FOUND)
					DisplayMessage(appContext, appContext.getString(R.string.apkdownloadapknotfound));
				else
					DisplayMessage(appContext, appContext.getString(R.string.apkdownloadapknotdownload));
				
			}

		}

	}

	/**
	 * Shows the update offer as formatted text; pressing yes downloads myBaseURL plus apkFileName,
	 * so both must still hold the values parseByDOM set.
	 */
	public static void DisplayHtmlMessage(final Context ownerContext, Spanned message) {

		if (ownerContext != null) {

			String dwload = ownerContext.getString(R.string.apkdownloadstring);

			// An empty download title string falls back to the app name.
			if (dwload.length() == 0)
				dwload = ownerContext.getString(R.string.app_name);

			MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(ownerContext);
			bld.setTitle(dwload);
			bld.setCancelable(true);
			bld.setMessage(message);

			bld.setPositiveButton(android.R.string.yes, (dialog, which) -> {

				MyDebug.Log_d("", "ok button pressed");

				downloadApkfile(ownerContext, myBaseURL + apkFileName);

			});

			bld.setNegativeButton(android.R.string.no, (dialog, which) -> { });

			bld.setIcon(android.R.drawable.ic_dialog_info);

			bld.show();

		}

	}

	/**
	 * Same dialog as DisplayHtmlMessage but with plain text and only a dismiss button; a null
	 * context shows nothing.
	 */
	public static void DisplayMessage(final Context ownerContext, String message) {

		if (ownerContext != null) {

			String dwload = ownerContext.getString(R.string.apkdownloadstring);

			if (dwload.length() == 0)
				dwload = ownerContext.getString(R.string.app_name);

			MaterialAlertDialogBuilder bld = new MaterialAlertDialogBuilder(ownerContext);
			bld.setTitle(dwload);
			bld.setCancelable(true);
			bld.setMessage(message);

			bld.setPositiveButton(android.R.string.yes, (dialog, which) -> {});

			bld.setIcon(android.R.drawable.ic_dialog_info);

			bld.show();

		}

	}

	/**
	 * Reads the update info XML into the static fields, then shows one of three dialogs: no
	 * update, device too old, or the update offer. A missing appinfo element or a non-numeric
	 * number field throws, and DownloadUpdateInfo.onPostExecute catches both.
	 */
	public static void parseByDOM(String xmlCode)
			throws ParserConfigurationException, SAXException, IOException {

		if (appContext == null) return;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities where the parser allows turning them off
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			MyDebug.Log_d("_ParserConfigurationException_", e.getMessage());
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xmlCode)));

		doc.getDocumentElement().normalize();

		// Only the first appinfo element is read; its direct children carry the values.
		Node appInfo = doc.getElementsByTagName("appinfo").item(0);

		// Only the checksum is reset here; the other fields keep values from an earlier parse when
		// their element is absent.
		apkCheckSum = "";

		// Element names are matched without regard to case, and unknown elements are ignored.
		for (int i = 0; i < appInfo.getChildNodes().getLength(); i++) {

			Node detail = appInfo.getChildNodes().item(i);

			if (detail.getNodeName().equalsIgnoreCase("versionname")) {

				apkVersionName = Integer.parseInt(detail.getTextContent().trim());

			} else if (detail.getNodeName().equalsIgnoreCase("versionstring")) {

				apkVersionString = detail.getTextContent();

			} else if (detail.getNodeName().equalsIgnoreCase("filename")) {

				apkFileName = detail.getTextContent();

			} else if (detail.getNodeName().equalsIgnoreCase("filesize")) {

				apkFileSize = Long.parseLong(detail.getTextContent().trim());

			} else if (detail.getNodeName().equalsIgnoreCase("checksum")) {

				apkCheckSum = detail.getTextContent();

			} else if (detail.getNodeName().equalsIgnoreCase("minsdkversion")) {

				apkMinsdkversion = Integer.parseInt(detail.getTextContent().trim());

			} else if (detail.getNodeName().equalsIgnoreCase(appContext.getString(R.string.apkdownloadwhatsnew))) {

				// The whats-new element's name comes from a string resource, so the expected tag
				// follows that resource's value.
				apkWhatsNew = detail.getTextContent();

			} else if (detail.getNodeName().equalsIgnoreCase("filedate")) {

				Date date = null;

				try {

					// The date is expected as day/month/year with a 24-hour time; a text that
					// doesn't match is kept as it is.
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					date = format.parse(detail.getTextContent());
					MyDebug.Log_d("__date___", String.valueOf(date));

				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (date != null) {
					// A parsed date is shown in the device locale's medium date and short time
					// style.
					DateFormat customDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
					String myString = customDateFormat.format(date);
					MyDebug.Log_d("__myString___", myString);
					apkChangedDate = myString;
				} else {
					apkChangedDate = detail.getTextContent();
				}

			}

		}

		MyDebug.Log_d("__APK__FOUND", apkVersionName + " - " + apkVersionString + " - " + apkFileName + " -  - " + apkChangedDate + " - " + apkFileSize + " - " + apkWhatsNew);

		// Any missing or non-positive field, or a version not above buildConfigNumber, ends in the
		// no-update message; for example with buildConfigNumber 14 a versionname of 14 is rejected
		// and 15 goes on.
		if (apkVersionName <= 0
				|| apkVersionString.length() == 0
				|| apkFileName.length() == 0
				|| apkWhatsNew.length() == 0
				|| apkMinsdkversion <= 0
				|| apkChangedDate.length() == 0
				|| apkVersionName <= buildConfigNumber) {

			DisplayMessage(appContext, appContext.getString(R.string.apkdownloadupdatenotavailable));

		} else if (Build.VERSION.SDK_INT < apkMinsdkversion) {

			// Names and numbers for both the required and the current SDK level are looked up, and
			// the detailed message is only used when all four are non-empty.
			String sdkOldName = Utils.getAndroidOSName(apkMinsdkversion, false, true);
			String sdkNewName = Utils.getAndroidOSName(apkMinsdkversion, true, true);
			String sdkOldNum  = Utils.getAndroidOSName(Build.VERSION.SDK_INT, false, false);
			String sdkNewNum  = Utils.getAndroidOSName(Build.VERSION.SDK_INT, true, false);

			if (sdkOldName.length() > 0
					&& sdkNewName.length() > 0
					&& sdkOldNum.length() > 0
					&& sdkNewNum.length() > 0) {

				String message = appContext.getString(R.string.apkdownloadsdkissue, sdkNewName, sdkOldName, sdkNewNum, sdkOldNum);

				DisplayMessage(appContext, message);

			} else {

				DisplayMessage(appContext, appContext.getString(R.string.apkdownloadupdatenotavailable));

			}

		} else {

			// The offer is built as HTML with bold labels and line breaks, then turned into a
			// Spanned for the dialog.
			String msgtxt = appContext.getString(R.string.apkdownloadupdateavailable) +
					"<br><br><b>" + appContext.getString(R.string.apkdownloadrelease) + "</b> " + apkVersionString +
					"<br><b>" + appContext.getString(R.string.apkdownloadfilesize) + "</b> " + formatSizeString(apkFileSize) +
					"<br><b>" + appContext.getString(R.string.apkdownloadfiledate) + "</b> " + apkChangedDate;

			// In debug state the server URL and file name are added to the offer.
			if (MyDebug.getCurrentDebugState()) {
				msgtxt = msgtxt + "<br><b>_URL :</b> " + myBaseURL + "<br><b>_File :</b> " + apkFileName;
			}

			msgtxt = msgtxt + "<br><br>" + apkWhatsNew;

			DisplayHtmlMessage(appContext, Utils.getSpannedHTMLCode(msgtxt));

		}

	}

	/**
	 * Stores the context for the task's callbacks before starting the info download.
	 */
	public static void GetUpdateInfoURL(Context oContext, String strurl) {
		appContext = oContext;
		new DownloadUpdateInfo().execute(strurl);
	}

	public static boolean checkNetworkConnection(Context ownerContext) {
		ConnectivityManager connMgr = (ConnectivityManager) ownerContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (connMgr != null) networkInfo = connMgr.getActiveNetworkInfo();
		// True only when an active network exists and reports being connected; no connectivity
		// service also gives false.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Starts an update check: sets the version threshold, advances to the next server, and
	 * requests the info file from it.
	 */
	public static void updateAppProcedure(Context ownerContext) {

		buildConfigNumber = 14;

		if (MyDebug.getCurrentDebugState()) {

			myBaseURL = getMirrorSiteURL(ownerContext);

		} else {

			myBaseURL = getMirrorSiteURL(ownerContext);
			MyDebug.Log_d("__CURRENT__URL__", myBaseURL);

		}

		// The info file name is fixed, and the same base URL later prefixes the package name.
		GetUpdateInfoURL(ownerContext, myBaseURL + "it.zenreno.ssidwifimanager.xml");

	}

	/**
	 * Divides by 1024 until the value drops below 1024 or the units run out, then prints two
	 * decimals: 1536 gives 1.50 KB and 5242880 gives 5.00 MB.
	 */
	public static String formatSizeString(double _fileSize) {

		double size = _fileSize;
		final String[] units = new String[] {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};

		int i;
		for(i = 0; i < units.length && size >= 1024; i++) {
			size /= 1024;
		}

		// String.format uses the default locale, so the decimal separator can be a comma.
		return String.format("%.2f", size) + " " + units[i];

    }

	/**
	 * Stores the context for the task's callbacks before starting the package download.
	 */
	public static void downloadApkfile(Context oContext, String strurl) {
		appContext = oContext;
		new DownloadAppFile().execute(strurl);
	}

	/**
	 * Deletes only the direct children of the folder; a failed delete, such as a non-empty
	 * subfolder, is logged and the loop goes on.
	 */
	public static void deleteAllFilesfromCache(File myFolder) {

		if (myFolder.isDirectory()) {

			String[] children = myFolder.list();
			if (children != null) {

				for (String child : children) {

					try {

						boolean ret = new File(myFolder, child).delete();

						if (!ret)
							MyDebug.Log_d("__CANNOT_DELETE_FILE__", myFolder + " - " + child);

					} catch (Exception e) {
						MyDebug.Log_e("", e.getMessage());
					}

				}

			}

		}

	}

	/**
	 * Picks where the package is saved: the app cache on Android N and later, matching the
	 * FileProvider path used for installing; before that the external downloads folder, or the
	 * cache when external storage is unavailable.
	 */
	public static File getDownloadFolder(Context ownerContext) {

		File folder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			folder = ownerContext.getCacheDir();

		} else {

			Context appcontext = ownerContext.getApplicationContext();
			folder = appcontext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			MyDebug.Log_d("__DOWNLOAD_DIR__", String.valueOf(folder));

			if (folder == null) {

				folder = ownerContext.getCacheDir();

			}

		}

		return folder;

	}

	/**
	 * Opens the system package installer on the downloaded file, using a content URI on Android N
	 * and later and a file URI before that.
	 */
	public static void installNewApkFile(final Context ownerContext, File _file) {

		Intent installIntent = new Intent(Intent.ACTION_VIEW);

		Uri data;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			// The authority must match the FileProvider the app declares, and the file must sit in
			// one of its configured paths, or getUriForFile throws.
			data = FileProvider.getUriForFile(ownerContext, "it.zenreno.ssidwifimanager.provider", _file);

		} else {

			data = Uri.fromFile(_file);

		}

		MyDebug.Log_d("__installNewApkFile__", "Data = " + data + " - File = " + _file);

		installIntent.setDataAndType(data, "application/vnd.android.package-archive");
		// NEW_TASK allows starting from a non-activity context, and the read grant lets the
		// installer open the content URI.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			ownerContext.startActivity(installIntent);
		} catch (android.content.ActivityNotFoundException e) {
			e.printStackTrace();
			MyDebug.Log_d("__startActivity__", "Error in installing the apk file!");
		}

	}

	/**
	 * Feeds the whole file through the given digest in 1 KB blocks and returns the digest as
	 * uppercase hex.
	 */
	public static String getFileChecksum(MessageDigest digest, File file)
			throws IOException {

		FileInputStream fis = new FileInputStream(file);

		byte[] byteArray = new byte[1024];
		int bytesCount;

		while ((bytesCount = fis.read(byteArray)) != -1) {
			digest.update(byteArray, 0, bytesCount);
		}

		fis.close();

		byte[] bytes = digest.digest();

		StringBuilder sb = new StringBuilder();
		for (byte aByte : bytes) {
			// Adding 0x100 forces three hex digits and substring(1) drops the first, so each byte
			// becomes two digits: 0x0A gives 266, then 10a, then 0a.
			sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
		}

		return sb.toString().toUpperCase();

	}

	/**
	 * Installs the downloaded file only if its SHA-1 matches apkCheckSum; when no checksum is
	 * given or none could be computed, it installs only if the reported size equals the info
	 * file's size. Every other case shows the wrong-checksum message.
	 */
	public static void doApkFileCheckSum(Context oContext) {

		if (appContext == null) return;

		File path = getDownloadFolder(appContext);

		File file = null;

		if (path != null) {

			file = new File(path.getPath(), apkFileName);

		}

		if (path == null) return;

		String checksum = null;

		// An empty apkCheckSum skips hashing, which leads to the size comparison below.
		if (apkCheckSum.length() > 0) {

			MessageDigest md = null;

			try {
				md = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				MyDebug.Log_e("", e.getMessage());
			}

			if (md != null) {
				try {
					checksum = getFileChecksum(md, file);
				} catch (IOException e) {
					MyDebug.Log_e("", e.getMessage());
				}
			}

			MyDebug.Log_d("checksum", "checksum = " + checksum);

		}

		boolean ret = false;

		// A checksum that was expected but failed to compute is also null here, so that case falls
		// back to the size check too.
		if (checksum != null && checksum.length() > 0) {

			ret = checksum.equalsIgnoreCase(apkCheckSum);

			MyDebug.Log_d("resultCompare", "checksum resultCompare = " + ret);

			if (ret) {

				// install apk file.
				installNewApkFile(oContext, file);

				return;

			}

		} else {

			// origFileSize comes from the download, either the server's content length or the
			// bytes read, and apkFileSize comes from the info XML.
			MyDebug.Log_d("file_size", "file_size = " + origFileSize + " (xml filesize = " + apkFileSize + ")");

			if (origFileSize == apkFileSize) {

				// install apk file.
				installNewApkFile(oContext, file);

				return;

			}

		}

		// Reached on a mismatch of either checksum or size; the file is left in the folder until
		// the next download clears it.
		DisplayMessage(appContext, appContext.getString(R.string.apkdownloadwrongchecksum));

	}

	/**
	 * Returns the next server in rotation and saves its index first, so each call advances by one
	 * and wraps after the last entry.
	 */
	public static String getMirrorSiteURL(Context oContext) {

		String result;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(oContext);

		// With no stored index the default of -1 makes the first call use index 0.
		int constUpdMirror = prefs.getInt(oContext.getString(R.string.flag_update_mirror), -1);

		// For example a stored 11 becomes 12, which equals the array length and wraps to 0.
		int mirrorIndex = constUpdMirror + 1;

		if (mirrorIndex >= updateMirrors.length) {

			mirrorIndex = 0;

		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(oContext.getString(R.string.flag_update_mirror), mirrorIndex);
		editor.apply();

		// In debug state a fixed local URL is returned instead, but the stored index still
		// advances.
		if (MyDebug.getCurrentDebugState()) {

			result = "http://192.168.1.100/download/";

		} else {

			result = updateMirrors[mirrorIndex];

		}

		MyDebug.Log_d("__CURRENTCOUNTER__", mirrorIndex + " -> " + result);

		return result;
	}

}
