/*
 * Scrambles a media file by reversing the order of its leading bytes in place, so the same call
 * both hides and restores the content. The caller passes a file URL, and a missing file or an I/O
 * failure is logged and then rethrown.
 */
package com.bellelor.eportal.cordova.plugin.MediaStore;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.net.URL;

public class Encryption {

    // Reverses the first 2 KB of the file in place; running it twice restores the original.
    public static void RandomAccess(String url) throws URISyntaxException, IOException {

        RandomAccessFile randomAccessFile = null;

        try {
            // The string must be a file URL. A bad URL or URI fails here and goes to the caller,
            // since MalformedURLException is an IOException.
            File videoFile = new  File(new URL(url).toURI());

            if(videoFile.exists()){
                Log.d("RandomAccess  exist   ",url);

                randomAccessFile = new RandomAccessFile(videoFile, "rw");
                randomAccessFile.seek(0);
                byte[] bytes = new byte[1024 * 2];
                // len is -1 for an empty file. The loop then runs zero times and Math.max below
                // writes nothing. A 10-byte file has only its 10 bytes reversed, for example bytes
                // 0..9 become 9..0.
                int len = randomAccessFile.read(bytes, 0, bytes.length);
                Log.d("RandomAccess  readLength   ",len+"");
                // Swaps index i with len-1-i up to the midpoint, so an odd middle byte stays where
                // it is.
                for (int i = 0; i < len / 2; i++) {
                    byte temp = bytes[i];
                    bytes[i] = bytes[len - i - 1];
                    bytes[len - i - 1] = temp;
                }
                // Rewinds so the reversed bytes overwrite exactly the region just read, which
                // leaves the file length unchanged.
                randomAccessFile.seek(0);
                randomAccessFile.write(bytes, 0, Math.max(len, 0));

            }else{
                Log.e("RandomAccess     ","视频文件不存在");
                throw new FileNotFoundException(url);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes in finally so the file handle is released on success, on the rethrown
            // exceptions and on the thrown FileNotFoundException alike.
            if(randomAccessFile!=null){
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        
    }
    
}
