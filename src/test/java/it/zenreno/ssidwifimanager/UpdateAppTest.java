/*
 * Checks the About screen's update flow end to end against local HTTPS servers that the JVM proxy
 * properties put in front of the app's requests. One server serves the STAND_IN folder unchanged,
 * and the other serves a temp folder whose info file each error test writes through alter(). Both
 * are started once per class and killed afterwards, while each test's proxy overrides are undone
 * after it runs. A test points the proxy at a port, taps the update button, then pumps
 * AppStart.settle() until the expected dialog or installer intent appears.
 */
package it.zenreno.ssidwifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The update check and download from the About screen, against the update server stand-in
 * (stubs/update-server), which the JVM's proxy settings put in place of the mirrors. The error paths
 * get altered copies of its files, served from a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    private static final Path STAND_IN = Paths.get("stubs", "update-server");
    private static final String INFO = "Download/it.zenreno.ssidwifimanager.xml", PACKAGE = "Download/it.zenreno.ssidwifimanager.zip";

    /**
     * Python child processes shared by every test in the class; the altered server has no info
     * file until alter() writes one, so a test must call alter() before checking against
     * alteredPort.
     */
    private static Process standIn, altered;
    private static int standInPort, alteredPort;
    private static Path alteredRoot;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when each test instance is built, so restoreProxy() can put back whatever was set
     * before checkForUpdate() overrode it.
     */
    private final String proxyHost = System.getProperty("https.proxyHost"), proxyPort = System.getProperty("https.proxyPort");

    @BeforeClass
    public static void startServers() throws Exception {
        // The altered root gets its own serve.py, package, certificate and key copied in, so it
        // can serve HTTPS like the unchanged folder, with only the info file differing.
        alteredRoot = Files.createTempDirectory("update-server");
        Files.createDirectory(alteredRoot.resolve("Download"));
        Files.copy(STAND_IN.resolve("serve.py"), alteredRoot.resolve("serve.py"));
        Files.copy(STAND_IN.resolve(PACKAGE), alteredRoot.resolve(PACKAGE));
        standInPort = freePort();
        standIn = serve(STAND_IN, standInPort);
        for (String file : new String[] {"mirror.pem", "mirror.key"}) Files.copy(STAND_IN.resolve(file), alteredRoot.resolve(file));
        alteredPort = freePort();
        altered = serve(alteredRoot, alteredPort);
    }

    @AfterClass
    public static void stopServers() throws IOException {
        standIn.destroy();
        altered.destroy();
        // The order matters: the files go first, then the now-empty Download folder, and ""
        // resolves to alteredRoot itself, which deleteIfExists can only remove once it is empty.
        for (String file : new String[] {INFO, PACKAGE, "serve.py", "mirror.pem", "mirror.key", "Download", ""}) Files.deleteIfExists(alteredRoot.resolve(file));
    }

    @After
    public void restoreProxy() {
        restore("https.proxyHost", proxyHost);
        restore("https.proxyPort", proxyPort);
    }

    /**
     * Clears a property that was unset before, because System.setProperty throws
     * NullPointerException on a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /**
     * Binding port 0 makes the OS pick a free ephemeral port, which is read and then released for
     * the Python server to bind.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The output is discarded so the child never blocks on a full pipe. The loop then probes the
     * port up to 100 times, 100 ms apart, for about 10 seconds, and returns as soon as a
     * connection succeeds.
     */
    private static Process serve(Path root, int port) throws Exception {
        Process process = new ProcessBuilder("python3", root.resolve("serve.py").toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("update server stand-in did not start");
    }

    /** Serves the stand-in's update info with one tag's value replaced. */
    private static void alter(String tag, String value) throws IOException {
        // Each call starts from the unaltered info file, so alterations never pile up between
        // tests.
        String info = new String(Files.readAllBytes(STAND_IN.resolve(INFO)), StandardCharsets.UTF_8);
        // Replaces only the first "<tag>…<" run, for example "<checksum>old</checksum>" becomes
        // "<checksum>value</checksum>"; a tag that is absent leaves the text as it was.
        info = info.replaceFirst("<" + tag + ">[^<]*<", "<" + tag + ">" + value + "<");
        Files.write(alteredRoot.resolve(INFO), info.getBytes(StandardCharsets.UTF_8));
    }

    /** Taps "check for update" on the About screen, with the mirrors reached through the server on port. */
    private Dialog checkForUpdate(int port) throws Exception {
        // Both the host and the port must be set so HTTPS requests go through the local server;
        // restoreProxy() undoes this after the test.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        AppStart.trustUpdateServer();
        Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.about_update_button).performClick();
        return nextDialog(null);
    }

    /** Waits for a dialog other than the given one to show. */
    private static Dialog nextDialog(Dialog shown) throws Exception {
        // Up to 10 rounds of settle(). A dialog qualifies only if it is visible, is not the one
        // passed in and is not a ProgressDialog, so download progress is skipped. Passing null
        // accepts the first visible dialog.
        for (int i = 0; i < 10; i++) {
            AppStart.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != shown && dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) return dialog;
        }
        throw new AssertionError("no dialog");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void yes(Dialog dialog) {
        // android.R.id.button1 is the AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        Dialog offer = checkForUpdate(standInPort);
        assertTrue(message(offer), message(offer).startsWith(app.getString(R.string.apkdownloadupdateavailable)));
        assertTrue(message(offer), message(offer).contains("1.15"));
        yes(offer);
        Intent install = null;
        // The download and checksum run in the background, so settle() is pumped up to 10 times
        // until the installer intent has been started.
        for (int i = 0; i < 10 && install == null; i++) {
            AppStart.settle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("it.zenreno.ssidwifimanager.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The cached APK must be exactly as long as the served package.
        assertEquals(Files.size(STAND_IN.resolve(PACKAGE)), new File(app.getCacheDir(), "it.zenreno.ssidwifimanager.apk").length());
    }

    @Test
    public void versionNotNewerIsNotOffered() throws Exception {
        // Only the versionname is changed, so the answer depends on the version comparison alone.
        alter("versionname", "14");
        assertEquals(app.getString(R.string.apkdownloadupdatenotavailable), message(checkForUpdate(alteredPort)));
    }

    @Test
    public void versionForANewerAndroidNamesTheNeededOne() throws Exception {
        alter("minsdkversion", "36");
        assertEquals(app.getString(R.string.apkdownloadsdkissue, "16", "Baklava", "15", "35"), message(checkForUpdate(alteredPort)));
    }

    @Test
    public void paddedNumbersAreReadAndInfoWithoutAppinfoOffersNothing() throws Exception {
        // The value with spaces around it must still be read as a number and offered as 1.15.
        alter("versionname", " 15 ");
        assertTrue(message(checkForUpdate(alteredPort)).contains("1.15"));
        // The proxy still points at the altered server from the check above, so the second tap
        // reads this info file, which has no appinfo.
        Files.write(alteredRoot.resolve(INFO), "<update/>".getBytes(StandardCharsets.UTF_8));
        int shown = ShadowDialog.getShownDialogs().size();
        // A value the app never sets, so the loop below can tell when the check has reset it to
        // empty.
        UpdateAppClass.apkCheckSum = "unread";
        Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.about_update_button).performClick();
        for (int i = 0; i < 10 && !UpdateAppClass.apkCheckSum.isEmpty(); i++) AppStart.settle();
        assertEquals("", UpdateAppClass.apkCheckSum);
        // No dialog was added since the count was taken, so nothing was offered.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void packageMissingOnTheServerIsReportedAsNotFound() throws Exception {
        assertDownloadRefused("filename", "missing.zip", R.string.apkdownloadapknotfound);
    }

    @Test
    public void downloadWithAnotherChecksumIsNotInstalled() throws Exception {
        assertDownloadRefused("checksum", "0000000000000000000000000000000000000000", R.string.apkdownloadwrongchecksum);
    }

    /** Accepts the offer of an update whose info has one tag's value replaced: the download ends in the given message, not the installer. */
    private void assertDownloadRefused(String tag, String value, int message) throws Exception {
        // The offer still appears, because the altered tag only affects the download that follows
        // acceptance.
        alter(tag, value);
        Dialog offer = checkForUpdate(alteredPort);
        yes(offer);
        // nextDialog(offer) skips the offer itself and waits for the error dialog.
        assertEquals(app.getString(message), message(nextDialog(offer)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
