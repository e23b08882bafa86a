package co.dalrizo.util.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * SHA-256 of the value's UTF-8 bytes, as lower-case hex.
     */
    public static String hash(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The form in which the APPADFORCE_SERVER_URL setting is kept: Base64 of its UTF-8 bytes.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * The inverse of encode.
     */
    public static String decrypt(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), UTF_8);
    }
}
