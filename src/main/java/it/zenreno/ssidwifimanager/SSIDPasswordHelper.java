package it.zenreno.ssidwifimanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stores one password per SSID in shared preferences. Each is encrypted with a single AES/GCM key
 * held in the Android keystore under MYKEYALIAS. The ciphertext goes under ssid + "_key" and the
 * IV under ssid + "_value", both Base64 without line breaks.
 */
public class SSIDPasswordHelper {

    public static final String PREFS_PWD_FILENAME = "ssid_preferences";
    public static final String MYKEYALIAS = "MyKeyAlias";

    /**
     * Check if SecretKeyEntry exists for the specified alias,
     * if not create a new one.
     *
     * @param alias Alias of Secret Key Entry
     * @param appctx App Context pointer
     */
    public static void checkKeyStore(String alias, Context appctx) {

        // KeyGenParameterSpec needs API 23, so below that no key is ever created. Every SSID
        // shares the one key under MYKEYALIAS. The alias argument does not pick it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);

                KeyStore.Entry entry = ks.getEntry(MYKEYALIAS, null);
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;

                MyDebug.Log_d("___secretKeyEntry___", String.valueOf(secretKeyEntry));

                // The key is generated only when absent. Later calls reuse it, so passwords saved
                // earlier stay readable.
                if (secretKeyEntry == null) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(MYKEYALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(true)
                            .build();
                    keyGenerator.init(keySpec);
                    keyGenerator.generateKey();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects the map to hold "encrypted" and "iv". Returns null when anything fails: no key, a
     * wrong IV, or a tag mismatch.
     */
    public static byte[] decrypt(HashMap<String, byte[]> encryptedStr) {

        byte[] decryptedBytes = null;

        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(MYKEYALIAS, null);
            SecretKey secretKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();

            byte[] enc = encryptedStr.get("encrypted");
            byte[] iv = encryptedStr.get("iv");

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_GCM + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The 128-bit tag length must match the one the ciphertext was produced with, or
                // doFinal fails.
                GCMParameterSpec spec = new GCMParameterSpec(128, iv);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
                decryptedBytes = cipher.doFinal(enc);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return decryptedBytes;
    }

    /**
     * Delete KeyStore entry of a SSID
     *
     * @param alias Name of SSID
     * @param appctx App Context pointer
     */
    public static void deleteKeyStore(String alias, Context appctx) {

        // Removes only the entry named for the SSID. The shared key under MYKEYALIAS stays, so
        // the other stored passwords remain readable.
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry(alias);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a map with "iv" and "encrypted". If any step throws, the map comes back empty.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static HashMap<String, byte[]> encrypt(byte[] stringToEnc) {

        HashMap<String, byte[]> map = new HashMap<>();

        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(MYKEYALIAS, null);
            SecretKey key = ((KeyStore.SecretKeyEntry) entry).getSecretKey();

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_GCM + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The IV is taken after init and before doFinal. Without it the ciphertext cannot be
            // decrypted.
            byte[] ivBuffer = cipher.getIV();
            byte[] encrypted = cipher.doFinal(stringToEnc);

            map.put("iv", ivBuffer);
            map.put("encrypted", encrypted);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Wrapper function returning the decrypted password of a SSID
     *
     * @param ssid    SSID Entry name
     * @param appContext Application Context passer
     * @return Specified password associated with the SSID
     */
    public static String getDecryptedPassword(String ssid, Context appContext) {
        // Returns "" below API 23 or when nothing is stored for the SSID. The key is ensured
        // first, so a fresh install has one before any read.
        String passwordFinalDecrypted = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkKeyStore(ssid, appContext);

            if (isSSIDvalid(ssid, appContext)) {
                passwordFinalDecrypted = getPasswordFromPreferences(appContext, ssid);
            }
        }
        return passwordFinalDecrypted;
    }

    /**
     * Extract a decrypted password from shared preferences
     *
     * @param appContext Application Context passer
     * @return Specified password associated with the SSID
     */
    public static String getPasswordFromPreferences(Context appContext, String ssid) {
        String passwordFinalDecrypted = "";

        SharedPreferences sharedPref = appContext.getSharedPreferences(PREFS_PWD_FILENAME, Context.MODE_PRIVATE);
        // "_key" holds the ciphertext and "_value" the IV. The pair must be read together, and
        // getPasswordFromPreferences must put them back under "encrypted" and "iv" in that order.
        String encryptedKeyNew = sharedPref.getString(ssid + "_key", "");
        String encryptedValueNew = sharedPref.getString(ssid + "_value", "");
        // Both entries must be non-empty; otherwise "" is returned without touching the keystore.
        if ((encryptedValueNew != null && encryptedKeyNew != null)
                && (encryptedKeyNew.length() > 0) && (encryptedValueNew.length() > 0)) {
            MyDebug.Log_d("___encryptedStr___", "encryptedKeyNew = " + encryptedKeyNew + " - encryptedValueNew = " + encryptedValueNew);

            byte[] temp_encryptedKeyNew = Base64.decode(encryptedKeyNew, Base64.NO_WRAP);
            byte[] temp_encryptedValueNew = Base64.decode(encryptedValueNew, Base64.NO_WRAP);

            MyDebug.Log_d("___encryptedNew___", "encryptedKeyNew = " + Arrays.toString(temp_encryptedKeyNew) + " - encryptedValueNew = " + Arrays.toString(temp_encryptedValueNew));

            HashMap<String, byte[]> encryptedStr = new HashMap<>();
            encryptedStr.put("encrypted", temp_encryptedKeyNew);
            encryptedStr.put("iv", temp_encryptedValueNew);

            byte[] decryptedStr = decrypt(encryptedStr);
            MyDebug.Log_d("___decryptedBytes___", "decryptedBytes length = " + (decryptedStr != null ? decryptedStr.length : 0));

            // An entry that no longer decrypts (key replaced, data corrupted) reads as no password.
            if (decryptedStr != null) {
                passwordFinalDecrypted = new String(decryptedStr, StandardCharsets.UTF_8);
                MyDebug.Log_d("___testEncryption___", "The decrypted string length = " + passwordFinalDecrypted.length());
            }
        }

        return passwordFinalDecrypted;
    }

    /**
     * Check whether an encrypted password is stored for the SSID
     *
     * @param ssid Name of SSID
     * @param appContext Application Context passer
     * @return True if an entry is stored
     */
    public static boolean isSSIDvalid(String ssid, Context appContext) {
        SharedPreferences sharedPref = appContext.getSharedPreferences(PREFS_PWD_FILENAME, Context.MODE_PRIVATE);
        String encryptedKeyNew = sharedPref.getString(ssid + "_key", "");

        // True when a non-empty "_key" entry exists for the SSID. The IV entry is not checked
        // here.
        return (encryptedKeyNew == null || encryptedKeyNew.length() != 0);
    }

    /**
     * Set a specified password as an encrypted string to the SSIDmanager shared preferences
     *
     * @param appContext Application Context passer
     * @param password Password to store on the preference
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void setPasswordOntoPreferences(Context appContext, String password, String ssid) {

        HashMap<String, byte[]> encrdata = encrypt(password.getBytes(StandardCharsets.UTF_8));
        MyDebug.Log_d("___testEncryption___", "The encrypted string = " + encrdata.toString());

        byte[] temp_encryptedKeyNew = encrdata.get("encrypted");
        byte[] temp_encryptedValueNew = encrdata.get("iv");
        SharedPreferences sharedPref = appContext.getSharedPreferences(PREFS_PWD_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String encryptedKeyNew = Base64.encodeToString(temp_encryptedKeyNew, Base64.NO_WRAP);
        String encryptedValueNew = Base64.encodeToString(temp_encryptedValueNew, Base64.NO_WRAP);
        // Both entries go through one editor and one apply, so they are committed together. apply
        // writes to disk asynchronously.
        editor.putString(ssid + "_key", encryptedKeyNew);
        editor.putString(ssid + "_value", encryptedValueNew);
        editor.apply();
    }

    /**
     * Show an input box storing the typed password as an encrypted string to the SSIDmanager shared preferences
     *
     * @param appContext Application Context passer
     * @param ssid Name of current SSID the password is stored for
     * @param title Input Message box title
     * @param message Input Message box text
     */
    public static void showPasswordBox(Context appContext, String ssid, String title, String message) {

        // The dialog is built on the MainActivity instance. appContext is used only to create the
        // input field.
        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.getMainActivity());

        ad.setTitle(title);  // Entry Title Dialog
        ad.setMessage(message);  // Entry Dialog

        final EditText et = new EditText(appContext);
        et.setTypeface(et.getTypeface());
        // Masks the typed characters like a password field.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ad.setView(et);

        ad.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
            String password = et.getText().toString();
            MyDebug.Log_d("___onClick___", "string length = " + password.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setPasswordOntoPreferences(appContext, password, ssid);
            }
            dialog.dismiss();
        });

        ad.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> {
            // do not do anything
        });
        ad.create().show();
    }
}
