/*
 * Computes MD5 digests of files and strings and renders them as lowercase hex, two characters per
 * byte. fileMd5 streams the file through one digest in 1024-byte reads and encodes the result with
 * toHex. stringMd5 builds its own hex string inline.
 */
package utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String toHex(byte[] input) {
        StringBuilder builder = new StringBuilder("");
        if (input == null || input.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < input.length; i++) {
                // Masking with 255 turns a signed byte into 0 to 255, so -1 becomes "ff". Values
                // under 16 get a leading zero, so 10 becomes "0a".
                int v = input[i] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) builder.append(0);
                builder.append(hv);
            }
            return builder.toString();
        }
    }

    /**
     * Returns null when the path is not a regular file, or when opening the file, reading it or
     * creating the digest fails.
     */
    public static String fileMd5(File file){
        if (!file.isFile()) {
            return null;
        }

        byte[] buffer = new byte[1024];
        MessageDigest digest = null;

        try (FileInputStream in = new FileInputStream(file)) {

            digest = MessageDigest.getInstance("MD5");

            int len;

            while ((len = in.read(buffer,0,1024)) != -1) {
                digest.update(buffer, 0, len);
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return toHex(digest.digest());

    }
    /**
     * 对字符串MD5加密
     * @param text 加密的字符串
     * @return 加密后的字符串
     */
    public static String stringMd5(String text) {

        if (!TextUtils.isEmpty(text)) {
            try {

                MessageDigest md = null;

                md = MessageDigest.getInstance("MD5");

                // Encodes the text with the platform default charset, so the digest of non-ASCII
                // text depends on that charset. Null or empty text returns an empty string.
                byte[] digest = md.digest(text.getBytes());

                String md5Str = "";

                for (byte b : digest) {

                    int s = b & 0xff;

                    String hex = Integer.toHexString(s);

                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    md5Str += hex;
                }


                return md5Str;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return "";

    }
}
