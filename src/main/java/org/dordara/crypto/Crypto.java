/*
 * Encrypts strings with AES under a key bound to the device, encrypts with an RSA public key, and
 * fetches an ID token. encrypt and decrypt rebuild the same passphrase from device details and
 * stretch it, with a per-message salt, into an AES-256 key. The salt, IV and ciphertext travel
 * together as one ']'-separated string. Every cipher and key factory comes from the Bouncy Castle
 * provider registered in the static block, and one shared SecureRandom supplies all salts and IVs.
 */
package org.dordara.crypto;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.device.DeviceInfo;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.dordara.Config;

public class Crypto {

    private static SecureRandom random = new SecureRandom();

    static {
        // Runs on class load, before any method, so the getInstance calls naming "BC" find the
        // provider.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Joins the device ID and manufacturer around "by", hashes the result with SHA-256 and turns
     * the 32 digest bytes into a String in the default charset. If hashing fails, the unhashed
     * string is used instead. Text only decrypts where DeviceInfo gives the same two values.
     */
    private static String derivePassphrase(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        String passphrase =
                String.format(Locale.US, "%sby%s", deviceInfo.getDeviceId(), deviceInfo.getManufacturer());

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(passphrase.getBytes("UTF-8"));
            return new String(messageDigest.digest());
        } catch (Exception e) {
            // swallow
        }

        return passphrase;
    }

    /**
     * A fresh 8-byte salt per call gives a new key each time. The salt is never null here, so the
     * output always has three fields.
     */
    public static String encrypt(Context context, String text) throws CryptoException {
        byte[] salt = newSalt();
        SecretKey key = deriveKey(salt, derivePassphrase(context));
        return encryptAes(text, key, salt);
    }

    /**
     * Splits the text into salt, IV and ciphertext, then derives the key again from the salt and
     * password. A field count other than three throws IllegalArgumentException outside the try, so
     * that error is not wrapped; decoding, key, padding and charset errors are wrapped in
     * CryptoException.
     */
    private static String decryptAes(String text, String password) throws CryptoException {
        // URL-safe Base64 has no ']', so the separator never occurs inside a field.
        String[] fields = text.split("]");
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        try {
            byte[] salt = Base64.decode(fields[0], Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            byte[] iv = Base64.decode(fields[1], Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            byte[] cipherText = Base64.decode(fields[2], Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            SecretKey key = deriveKey(salt, password);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] plainText = cipher.doFinal(cipherText);
            return new String(plainText, "UTF-8");
        } catch (Throwable t) {
            throw new CryptoException("Error while decryption", t);
        }
    }

    public static String decrypt(Context ctx, String text) throws CryptoException {
        String password = derivePassphrase(ctx);
        return decryptAes(text, password);
    }

    /**
     * For a 5-byte text the output is 11 chars of salt (8 bytes, unpadded), ']', 22 of IV (one
     * 16-byte AES block), ']', then 22 of ciphertext, because PKCS5 pads to a full 16-byte block.
     * A 16-byte text pads to 32 bytes.
     */
    private static String encryptAes(String text, SecretKey key, byte[] salt) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            byte[] iv = randomBytes(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(text.getBytes("UTF-8"));

            if (salt != null) {
                return String.format(Locale.US, "%s%s%s%s%s", new String(Base64.encode(salt, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)), "]",
                        new String(Base64.encode(iv, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)), "]",
                        new String(Base64.encode(cipherText, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
            } else {
                return String.format(Locale.US, "%s%s%s", new String(Base64.encode(iv, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)), "]",
                        new String(Base64.encode(cipherText, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
            }

        } catch (Throwable t) {
            throw new CryptoException("Error while encryption", t);
        }
    }

    public static String encryptRsa(String toEncrypt, byte[] key) throws UnsupportedEncodingException, CryptoException {
        return encryptRsa(toEncrypt, key, true, true);
    }


    /**
     * PKCS#1 v1.5 padding limits the text to the key size less 11 bytes; longer input fails in
     * doFinal and surfaces as CryptoException. URL-safe unpadded Base64 uses only letters, digits,
     * '-' and '_', which URLEncoder leaves alone, so with base64 on, the URL-encoding step changes
     * nothing.
     */
    public static String encryptRsa(String toEncrypt, byte[] key, boolean base64, boolean urlEncode) throws UnsupportedEncodingException, CryptoException {
        byte[] cipherText;
        try {
            PublicKey publicKey = parsePublicKey(key);
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherText = cipher.doFinal(toEncrypt.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new CryptoException("Error while encrypting text", e);
        }
        String data = base64 ? new String(Base64.encode(cipherText, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)) : new String(cipherText);
        return urlEncode ? URLEncoder.encode(data, "UTF-8") : data;
    }

    public static PublicKey parsePublicKey(byte[] key) throws CryptoException {
        try {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            throw new CryptoException("Error while generating public key", e);
        }
    }

    /**
     * Uses PBKDF2-HMAC-SHA1 with 1000 iterations and 256-bit output, giving a 32-byte AES key. The
     * same salt and password always give the same key, which is how decryptAes recreates it.
     */
    private static SecretKey deriveKey(byte[] salt, String password) throws CryptoException {
        try {
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "BC");
            byte[] key = secretKeyFactory.generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (Throwable t) {
            throw new CryptoException("Error while generating key", t);
        }
    }

    private static byte[] newSalt() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Hands the context, the given ID and an audience string ending in the configured client ID to
     * the library call, and returns its result.
     */
    public static String getIdToken(Context context, String organizationUnitId) throws com.google.android.gms.a.a_2, IOException {
        return com.google.android.gms.a.b_2.a(context, organizationUnitId,
                "audience:server:client_id:" + Config.getClientId());
    }
}
