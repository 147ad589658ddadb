/*
 * Computes the lowercase hex MD5 of a local file, reading it in 8 KB blocks, so files of any size
 * are hashed without loading them whole.
 */
package com.bellelor.eportal.cordova.plugin.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    // Hex MD5 of the file named by a file:// URL.
    public static String getFileMD5String(String url) throws IOException, URISyntaxException {
        // The URL must use the file scheme; for any other scheme, the File(URI) constructor throws
        // IllegalArgumentException.
        File file = new File(new URL(url).toURI());
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which stops the loop.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two hex digits per byte, high nibble first; the mask drops sign extension, so byte
            // -1 (0xff) gives "ff". The result is 32 characters long.
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
