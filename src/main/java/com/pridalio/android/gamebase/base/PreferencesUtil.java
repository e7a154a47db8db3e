/*
 * Keeps the SDK's settings in one private SharedPreferences file set by initialize, with plain,
 * map and encrypted accessors on top. Maps are stored as JSON text through JsonUtil. encrypt and
 * decrypt share one AES key, which getSecretKey loads lazily and caches until initialize runs
 * again. Writes use apply, so they return before the file is written; the fallback key is the
 * exception, as it is committed.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's values kept across launches, in one private preferences file. Before
 * {@link #initialize(Context)} a put does nothing and a get gives its default.
 * Encrypted values are AES/GCM (Base64 of IV + cipher text); the key lives in the Android key
 * store where there is one, otherwise it is made once and kept in the preferences file.
 */
public final class PreferencesUtil {

    private static final String PREFERENCES_NAME = "com.pridalio.android.gamebase.preferences";
    private static final String KEY_ALIAS = "com.pridalio.android.gamebase.preferences.key";
    private static final String KEY_STORED_KEY = "preferences_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM's standard 12-byte IV. decrypt depends on exactly this many IV bytes sitting at the
     * start of each stored value.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Volatile, so a file set by initialize on one thread is seen by the unsynchronized reads and
     * writes on other threads.
     */
    private static volatile SharedPreferences preferences;
    private static SecretKey secretKey;

    private PreferencesUtil() {
    }

    public static synchronized void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Drops the cached key, so the next encrypt or decrypt looks it up again.
        secretKey = null;
    }

    public static void putString(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    public static void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    public static void remove(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        // A null map is stored as a null string, which SharedPreferences treats as removing the
        // key.
        putString(key, JsonUtil.toJSONString(map));
    }

    /** The stored map, or null when nothing is stored. */
    public static Map<String, Object> getMap(String key) throws JSONException {
        String json = getString(key, null);
        // A stored value that is not a JSON object makes toMap throw JSONException to the caller.
        return json == null ? null : JsonUtil.toMap(json);
    }

    public static void putEncryptedString(String key, String value) {
        if (preferences == null) {
            return;
        }
        // A null value removes the key rather than being encrypted, so a later getEncryptedString
        // gives its default.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            putString(key, encrypt(value));
        } catch (Exception e) {
            throw new IllegalStateException("Encrypting a preference failed.", e);
        }
    }

    /** The decrypted value, or the default when it is missing or cannot be decrypted. */
    public static String getEncryptedString(String key, String defaultValue) {
        String stored = getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            return decrypt(stored);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a different key or a tag mismatch, yields the
            // default instead of an error.
            return defaultValue;
        }
    }

    public static int getEncryptedInt(String key, int defaultValue) {
        String value = getEncryptedString(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher makes a fresh random one for each value, which is then
        // read back with getIV.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout is the IV followed by the cipher text, with the GCM tag at its end. For
        // example, a 5-byte value gives 12 + 5 + 16 = 33 bytes before Base64.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String stored) throws Exception {
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first IV_LENGTH bytes are the IV, and the rest is the cipher text plus the 128-bit
        // tag, matching encrypt's layout. doFinal throws when the tag does not match.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static synchronized SecretKey getSecretKey() throws Exception {
        if (secretKey == null) {
            // The Android key store is tried first. Any exception from it, such as a missing
            // provider, falls back to a key kept in the preferences file.
            try {
                secretKey = getKeyStoreKey();
            } catch (Exception noKeyStore) {
                secretKey = getStoredKey();
            }
        }
        return secretKey;
    }

    private static SecretKey getKeyStoreKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    private static SecretKey getStoredKey() throws Exception {
        // This is reached only from encrypt or decrypt, and both run only after preferences was
        // found set, so the file is read directly here.
        String stored = preferences.getString(KEY_STORED_KEY, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // commit writes at once, so the key is stored before any value encrypted with it. A
        // 256-bit key is 32 bytes before Base64.
        preferences.edit().putString(KEY_STORED_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
