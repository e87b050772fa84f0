/*
 * Represents the /keys response and decrypts the configuration it carries. Gson fills message and
 * keys with Base64 text. keys is an RSA-encrypted blob that decryptMessage opens with the caller's
 * PKCS#8 private key to recover an AES key and IV, which then decrypt message in CBC mode.
 * saveConfig and getCachedInstance store both Base64 strings in preferences and rebuild a Server
 * from them, so a cached copy decrypts the same way.
 */
package com.zaldanix.app.Models;

import android.content.Context;
import android.util.Base64;

import com.zaldanix.app.PrefsUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Server {
    private String message;

    /**
     * Decodes on every call; the field itself stays Base64 text.
     */
    public byte[] getMessage() {
        return Base64.decode(message, Base64.DEFAULT);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] getKeys() {
        return Base64.decode(keys, Base64.DEFAULT);
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    private String keys;
    private ConnectionInfo connectionInfo;


    /**
     * Returns an empty string after printing the stack trace when any listed crypto exception
     * occurs, so an empty result signals failure.
     */
    public String decryptMessage(byte[] privateKey)
    {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");

            PrivateKey pk = kf.generatePrivate(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] decryptedData = cipher.doFinal(getKeys());

            // decrypt AES
            byte[] secretKeyBytes = Arrays.copyOfRange(decryptedData, 0, 16);
            byte[] IVBytes = Arrays.copyOfRange(decryptedData, 16, 32);

            String plainText = AESdecryptor(IVBytes, secretKeyBytes, getMessage());

            return plainText;

        } catch (InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String AESdecryptor(byte[] iv, byte[] secretKeyBytes, byte[] encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec spec = new SecretKeySpec(secretKeyBytes, "AES");
        // PKCS5 padding is checked and stripped in doFinal, so a wrong key or IV typically fails
        // there with BadPaddingException.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, spec,ivSpec);
        byte[] decrypted = cipher.doFinal(encrypted);

        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(decrypted);
    }

    public static boolean isCachedAvailable(Context context) {
        // Only CACHED_CONFIG is checked; AES_KEYCHAIN is expected to have been written alongside
        // it by saveConfig.
        return !PrefsUtils.getFromPrefs(context, PrefsUtils.CACHED_CONFIG, "").equals("");
    }

    public void saveConfig(Context context) {
        // Decoding and re-encoding stores the text in Base64.DEFAULT form, which wraps lines.
        // Base64.decode skips that whitespace when a cached instance is read back.
        String message = new String(Base64.encode(getMessage(), Base64.DEFAULT));
        String keys = new String(Base64.encode(getKeys(), Base64.DEFAULT));
        PrefsUtils.saveToPrefs(context, PrefsUtils.CACHED_CONFIG, message);
        PrefsUtils.saveToPrefs(context, PrefsUtils.AES_KEYCHAIN, keys);
    }

    /**
     * connectionInfo is not cached, so the caller supplies it. Missing preferences yield empty
     * message and keys strings.
     */
    public static Server getCachedInstance(Context context, ConnectionInfo connectionInfo) {
        Server server = new Server();
        server.setMessage(PrefsUtils.getFromPrefs(context, PrefsUtils.CACHED_CONFIG, ""));
        server.setKeys(PrefsUtils.getFromPrefs(context, PrefsUtils.AES_KEYCHAIN, ""));
        server.setConnectionInfo(connectionInfo);

        return server;
    }
}
