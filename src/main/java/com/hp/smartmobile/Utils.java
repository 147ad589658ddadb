/*
 * Static helpers for zip and unzip, recursive file copy, delete and search, copying assets to
 * disk, in-memory deflate and inflate, MIME lookup, opening streams from URI strings, cached
 * device identifiers, an HTTP client with custom TLS trust, MD5 hex strings, tab-joined signature
 * strings and GPS checks. Unzipping checks every entry's canonical path against the destination
 * before writing it. copyOrCoverDirectory recurses and hands each regular file to copyUseChannel,
 * which clears the target through delFileRecursively. The two identifier getters cache their value
 * in static fields and persist it URL-encoded in the "application_settings" preferences.
 * MIME_TYPES_MAP is filled once in a static initializer and then scanned by getFileExtByMime.
 */
package com.hp.smartmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hp.smartmobile.config.ServiceConfig;
import com.hp.smartmobile.net.HttpClientProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.log4j.Logger;

/**
 * 类描述：一些常用方法的封装
 */
public class Utils {

    /**
     * Used both as the android.util.Log tag and as the log4j logger name, so both kinds of output
     * appear under the same name.
     */
    private static final String TAG = "Utils";

    public static final String USER_AGENT = "Smart Mobile Android Client";

	/**
	 * Looks the logger up on every call instead of caching it. Every warning logged in this class
	 * goes through here.
	 */
	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}



    /**
     * 解压zip文件
     * @param zipFile  zip文件
     * @param destination zip解压目的路径目录
     * @throws IOException
     */
    public static void unzipFile(String zipFile, String destination) throws IOException {

        // These streams are declared outside the try so that finally can close whatever the last
        // entry left open.
        ZipFile zip = null;

        BufferedOutputStream bos = null;

        InputStream is = null;

        FileOutputStream fos = null;

        try {

            zip = new ZipFile(zipFile);

            @SuppressWarnings("rawtypes")
            Enumeration entries = zip.entries();

            // One 10 KB buffer is reused for every entry.
            byte[] buffer = new byte[10240];

            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Directory entries are skipped, and folders are created only as parents of files.
                // An empty directory in the archive therefore produces nothing on disk.
                if (!entry.isDirectory()) {

                    is = zip.getInputStream(entry);

                    String name = entry.getName();
                    // Backslash separators are turned into forward slashes, so an entry named
                    // "a\b.txt" lands at destination/a/b.txt.
                    name = name.replaceAll("\\\\", "/");
                    File file = new File(destination, name);
                    // Canonical paths resolve ".." and symlinks. The appended separator stops a
                    // sibling such as "/data/out2" from passing a prefix test against "/data/out".
                    // For example, entry "../x" under "/data/out" resolves to "/data/x" and
                    // throws, but the entries extracted before it stay on disk.
                    if (!file.getCanonicalPath().startsWith(new File(destination).getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside the destination: " + name);
                    }


                    //判断父目录是否存在
                    if (!file.getParentFile().exists()) {
                        // The result of mkdirs is not checked. If it fails, the FileOutputStream
                        // constructor below throws FileNotFoundException instead.
                        file.getParentFile().mkdirs();
                    }


                    fos = new FileOutputStream(file);

                    bos = new BufferedOutputStream(fos);


                    int bytesRead = 0;

                    while ((bytesRead = is.read(buffer)) > 0) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    // Closing the buffered stream flushes it and closes the underlying file, so
                    // each file is complete before the next entry opens. The variables still hold
                    // these closed streams when finally runs.
                    bos.close();
                    is.close();
                }
            }
            // ZipFile is closed here and again in finally. A second close of a ZipFile has no
            // effect.
            zip.close();

        } catch (IOException e) {
            throw e;
        } finally {

            if (fos != null) {
                fos.close();
            }

            if (zip != null) {
                zip.close();
            }

            if (bos != null) {
                bos.close();
            }

            if (is != null) {
                is.close();
            }

        }

    }

    /**
     * 解压zip文件
     *
     * @param zis
     * @param destination zip解压目的路径目录
     * @throws IOException
     */
    public static void unzipStream(ZipInputStream zis, String destination) throws IOException {

        BufferedOutputStream bos = null;

        FileOutputStream fos = null;
        // Reads the archive sequentially, unlike unzipFile, so it works for sources with no random
        // access, such as network or asset streams.
        try {
            ZipEntry ze;
            byte[] buffer = new byte[10240];
            // getNextEntry positions the stream at the next entry. From then on, zis.read returns
            // only that entry's bytes until it reports end.
            while ((ze = zis.getNextEntry()) != null) {
                if(!ze.isDirectory()){
                    String name = ze.getName();
                    name =  name.replaceAll("\\\\", "/");
                    File file = new File(destination,name);
                    // Applies the same canonical-path containment test as unzipFile. A failing
                    // entry aborts the extraction and leaves earlier files in place.
                    if (!file.getCanonicalPath().startsWith(new File(destination).getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside the destination: " + name);
                    }
                    //判断父目录是否存在
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    int bytesRead = 0;
                    while ((bytesRead = zis.read(buffer)) > 0) {
                        bos.write(buffer,0,bytesRead);

                    }
                    // Only the per-entry output is closed here; zis stays open for the next entry.
                    bos.close();
                }
            }

        }finally {
            if(fos != null){
                fos.close();
            }
            if(bos != null){
                bos.close();
            }
            // The caller's ZipInputStream is always closed, on success and on error, so the caller
            // must not read from it afterwards.
            if(zis != null){
                zis.close();
            }
        }

    }

    /**
     * 压缩整个文件夹中的所有文件,生成指定名称的zip文件
     * @param zipFolder 文件
     * @param destination zipFileName zip文件名
     * @throws IOException
     */
    public static void zipFolder(String zipFolder, String destination) throws IOException {
        FileOutputStream fos = null;
        ZipOutputStream outZip = null;
        try {
            // Only the folder's children become top-level entries, not the folder itself. For
            // example, folder "a" holding "x.txt" and "sub/y.txt" yields the entries "x.txt" and
            // "sub/y.txt".
            File folder = new File(zipFolder);

            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                // If the path is not a directory, or the directory is empty, no zip file is
                // created and the method returns silently.
                if (files != null && files.length > 0) {
                    fos = new FileOutputStream(destination);
                    outZip = new java.util.zip.ZipOutputStream(fos);
                    for (File file : files) {
                        appendZip(file, "", outZip);
                    }
                    // finish writes the zip central directory. Without it the output would not
                    // open as an archive.
                    outZip.finish();
                    outZip.close();
                }
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (outZip != null) {
                outZip.close();
            }
        }
    }

    /**
     * 将压缩文件的内容加入到zip输出流中
     * @param path 文件在zip中的父路径，以/结尾，根目录为空
     * @param outZip zip输出流
     * @throws IOException
     * */
    private static void appendZip(File file, String path, ZipOutputStream outZip)
            throws IOException {
        FileInputStream inputStream = null;
        try {
            if (file.isFile()) {
                // The entry name is the accumulated parent path plus the file name. For example,
                // path "sub/" and file "y.txt" give "sub/y.txt".
                ZipEntry zipEntry = new ZipEntry(path + file.getName());
                inputStream = new FileInputStream(file);

                outZip.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    outZip.write(buffer, 0, len);
                }
                outZip.closeEntry();
                inputStream.close();
            } else {
                File[] children = file.listFiles();
                int len;
                if (children != null && (len = children.length) > 0) {
                    for (File child : children) {
                        // Recursion extends the parent path with this directory's name and a "/".
                        // This keeps entry names relative to the root folder passed to zipFolder.
                        appendZip(child, path + file.getName() + "/", outZip);
                    }
                } else {
                    // An empty directory becomes a lone entry whose name ends in a separator, such
                    // as "empty/". Zip readers treat such a name as a directory.
                    ZipEntry zipEntry = new ZipEntry(path + file.getName() + File.separator);
                    outZip.putNextEntry(zipEntry);
                    outZip.closeEntry();
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 拷贝或者覆盖整个文件夹
     * @param sourceDirectory
     * @param targetDirectory
     * @return
     */
    public static boolean copyOrCoverDirectory(File sourceDirectory,
                                               File targetDirectory) {
        // Starts true and is ANDed with each step, so one failure anywhere makes the whole result
        // false.
        boolean success = true;

        if (sourceDirectory.exists() && sourceDirectory.isDirectory()) {
            // If the target is missing it is created. If it is a plain file it is deleted and
            // recreated as a directory. An existing directory is reused, and files in it that the
            // source lacks are left alone.
            if (!targetDirectory.exists()) {
                success = targetDirectory.mkdirs();
            } else {
                if (!targetDirectory.isDirectory()) {
                    success = targetDirectory.delete();
                    if (success) {
                        success = targetDirectory.mkdirs();
                    }
                }
            }
            if (success) {
                String[] files = sourceDirectory.list();
                String file;
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    file = files[i];
                    File sourceFile = new File(sourceDirectory, file);
                    File targetFile = new File(targetDirectory, file);

                    // 文件直接拷贝，目录递归拷贝
                    if(sourceFile.isFile()) {
                        // The copy call is placed before "&& success" so it still runs after an
                        // earlier failure. With the operands swapped, short-circuiting would skip
                        // every remaining file.
                        success = copyUseChannel(sourceFile, targetFile) && success;
                    }
                    else {
                        success = copyOrCoverDirectory(sourceFile, targetFile) && success;
                    }


                }
            }
        } else {
            // A missing source, or a source that is a plain file, returns false without touching
            // the target.
            success = false;
        }
        return success;
    }


    /**
     * 使用nio-channel的方式拷贝文件
     * @param sourceFile
     * @param targetFile
     */
    public static boolean copyUseChannel(File sourceFile, File targetFile) {

        // Only an existing source that is not a directory can be copied.
        if (!(sourceFile.exists() && !sourceFile.isDirectory())) {
            return false;
        }

        // In each branch the target ends up as a fresh empty file. A directory target is removed
        // recursively and a file target is deleted. If any step fails, false is returned before
        // any data is copied.
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                getLogger().warn(e.toString(), e);
                return false;
            }
        } else if (targetFile.isDirectory()) {
            boolean isDeleteSuccess = delFileRecursively(targetFile);
            if (!isDeleteSuccess) {
                return false;
            }
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                getLogger().warn(e.toString(), e);
                return false;
            }
        } else {
            boolean isDeleteSuccess = targetFile.delete();
            if (!isDeleteSuccess) {
                return false;
            }
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                getLogger().warn(e.toString(), e);
                return false;
            }
        }
        FileChannel out = null;
        FileChannel in = null;
        try {
            out = new FileOutputStream(targetFile).getChannel();
            in = new FileInputStream(sourceFile).getChannel();

            //100K
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 100);
            int position = 0;
            while (true) {
                // Positional read and write do not move either channel's own position, so the
                // offset is tracked by hand. For example, a 250 KB file reads 100K, 100K and 50K,
                // then the next read returns -1 and the loop ends with true.
                int length = in.read(buffer, position);
                if(length > 0){
                    // flip sets the limit to the bytes just read, so the write sends only those
                    // bytes. clear then readies the buffer for the next read.
                    buffer.flip();
                    out.write(buffer, position);
                    position += length;
                    buffer.clear();
                } else {
                    // Returning from inside try still runs finally, which closes both channels.
                    return true;
                }
            }
        } catch (IOException e) {
            getLogger().warn(e.toString(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    getLogger().warn(e.toString(), e);
                }
            }
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    getLogger().warn(e.toString(), e);
                }
            }
        }
        // Reached only after an IOException during open, read or write. The target may then hold a
        // partial copy.
        return false;
    }

    /**
     * 删除文件或文件夹
     * @param file 文件或者文件夹
     * @return boolean
     */
    public static boolean delFileRecursively(File file) {
        // A plain file is deleted directly. Anything else, including a path that does not exist,
        // falls through to the directory branch.
        if (file.isFile()) {// 文件
            return file.delete();
        } else {// 文件夹
            // listFiles returns null for non-directories and for unreadable or missing paths. The
            // final delete then decides the result.
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    if (childFile.isFile()) {
                        // The results of deleting children are ignored. If a child survives, the
                        // final delete of the non-empty folder returns false, so the return value
                        // still reflects failure.
                        childFile.delete();
                    } else if (childFile.isDirectory()) {
                        delFileRecursively(childFile);
                    }
                }
            }
            return file.delete();// 如文件夹
        }
    }

    /**
     * 文件查找
     * @param rootPath 根目录
     * @param fileName 需要查找的文件名
     * @param returnAll 是否返回指定的文件名的所有文件。
     * @return List<File>
     */
    public static List<File> lookupFile(File rootPath, String fileName,
                                        boolean returnAll) {

        // Searches this folder's files first, then descends into subfolders in listing order. A
        // match near the top therefore wins over a deeper one.
        List<File> files = new ArrayList<File>();
        // A non-directory or unreadable root gives an empty list, never null.
        if (rootPath.listFiles() == null) {
            return files;
        }

        for (File file : rootPath.listFiles()) {

            // Names are compared case-insensitively, so "Config.XML" matches "config.xml".
            if (file.isFile() && file.getName().equalsIgnoreCase(fileName)) {
                files.add(file);
                // In single-result mode the first match ends the search at once.
                if (!returnAll) {
                    return files;
                }
            }
        }

        // The folder is listed a third time, so its contents may differ from the loop above if the
        // folder changes in between.
        File[] children = rootPath.listFiles();
        for (File file : children) {
            if (file.isDirectory()) {

                List<File> childFiles = lookupFile(file, fileName, returnAll);
                if (childFiles != null && childFiles.size() > 0) {
                    files.addAll(childFiles);
                    // The first subtree that yields a match stops the search in single-result
                    // mode.
                    if (!returnAll) {
                        return files;
                    }
                }
            }
        }
        return files;
    }


    /**
     * 把字符串写入文件
     * @param dataStr 数据
     * @param targetFile 目标文件
     * @return boolean
     * @throws Exception
     */
    public static boolean writeStringToFile(String dataStr, File targetFile)
            throws Exception {
        // An existing target is deleted first. If that deletion fails, false is returned and
        // nothing is written.
        if (!targetFile.exists() || (targetFile.exists() && targetFile.delete())) {
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            try {
                // getBytes uses the platform default charset.
                fileOutputStream.write(dataStr.getBytes());
            } finally {
                fileOutputStream.close();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文件
     * @param rootFolder 根目录
     * @param fileName 文件名
     * @return File
     */
    public static File lookupFile(File rootFolder, String fileName) {
        // Returns the first match from the single-result search, or null when nothing matches.
        List<File> files = lookupFile(rootFolder, fileName, false);
        if (files != null && files.size() != 0) {
            return files.get(0);
        }
        return null;
    }

    /**
     * InputStream convert to Reader
     * @param dataFile
     * @param charEncoding
     * @return Reader
     * @throws IOException
     */
    public static Reader inputStreamToReader(File dataFile, String charEncoding)
            throws IOException {

        FileInputStream fileInputStream = null;

        InputStream inputStream = null;
        InputStreamReader inputStreamReader;

        try {
            inputStream = new FileInputStream(dataFile);

            // Reads the first two bytes to look for a byte-order mark. At end of file read returns
            // -1, so an empty file falls through to the default-charset path.
            int first = inputStream.read();
            int second = inputStream.read();

            // For a UTF-16 BOM the reader continues from the current position, so the two BOM
            // bytes are consumed and never show up as text.
            if (first == 0xFF && second == 0xFE) {
                inputStreamReader = new InputStreamReader(inputStream,
                        "UTF-16LE");
            } else if (first == 0xFE && second == 0xFF) {
                inputStreamReader = new InputStreamReader(inputStream,
                        "UTF-16BE");
            } else {

                // A third byte is read only when the first two are not a UTF-16 BOM, because the
                // UTF-8 BOM is three bytes long.
                int third = inputStream.read();
                if (first == 0xEF && second == 0xBB && third == 0xBF) {

                    inputStreamReader = new InputStreamReader(inputStream,
                            "UTF-8");

                } else {
                    // With no BOM, the bytes already consumed belong to the content. The file is
                    // reopened from the start rather than pushing those bytes back.
                    inputStream.close();
                    inputStream = null;

                    fileInputStream = new FileInputStream(dataFile);
                    inputStream = new BufferedInputStream(fileInputStream);

                    // A null charEncoding means the platform default charset. The caller owns the
                    // returned Reader and must close it to release the file.
                    if (charEncoding == null) {
                        inputStreamReader = new InputStreamReader(inputStream);
                    } else {
                        inputStreamReader = new InputStreamReader(inputStream,
                                charEncoding);
                    }
                }

            }
        } catch (IOException e) {

            // On an I/O error the stream opened so far is closed before the exception is rethrown.
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        }
        return inputStreamReader;
    }


    /**
     * Maps lowercase file extensions without a dot to MIME types. Several extensions share a type:
     * jpe and jpeg, mov and qt, mp3 and mpga. The map is public and mutable, and getFileExtByMime
     * reads it.
     */
    public static final HashMap<String, String> MIME_TYPES_MAP = new HashMap<String, String>();

    static {

        MIME_TYPES_MAP.put("avi", "video/x-msvideo");
        MIME_TYPES_MAP.put("bmp", "image/bmp");
        MIME_TYPES_MAP.put("gif", "image/gif");
        MIME_TYPES_MAP.put("jpe", "image/jpeg");
        MIME_TYPES_MAP.put("jpeg", "image/jpeg");
        MIME_TYPES_MAP.put("mov", "video/quicktime");
        MIME_TYPES_MAP.put("mp3", "audio/mpeg");
        MIME_TYPES_MAP.put("mp4", "video/mp4");
        MIME_TYPES_MAP.put("mpeg", "video/mpeg");
        MIME_TYPES_MAP.put("mpga", "audio/mpeg");
        MIME_TYPES_MAP.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES_MAP.put("pcm", "audio/x-pcm");
        MIME_TYPES_MAP.put("pgm", "image/x-portable-graymap");
        MIME_TYPES_MAP.put("pict", "image/pict");
        MIME_TYPES_MAP.put("png", "image/png");
        MIME_TYPES_MAP.put("pnm", "image/x-portable-anymap");
        MIME_TYPES_MAP.put("pntg", "image/x-macpaint");
        MIME_TYPES_MAP.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES_MAP.put("qt", "video/quicktime");
        MIME_TYPES_MAP.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES_MAP.put("ras", "image/x-cmu-raster");
        MIME_TYPES_MAP.put("snd", "audio/basic");
        MIME_TYPES_MAP.put("txt", "text/plain");
        MIME_TYPES_MAP.put("tiff", "image/tiff");
        MIME_TYPES_MAP.put("wav", "audio/x-wav");
        MIME_TYPES_MAP.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES_MAP.put("pdf", "application/pdf");

        MIME_TYPES_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        MIME_TYPES_MAP.put("doc", "application/msword");
        MIME_TYPES_MAP.put("xls", "application/vnd.ms-excel");
        MIME_TYPES_MAP.put("ppt", "application/vnd.ms-powerpoint");

    }

    /**
     * 拷贝assets下的目录到目标目录
     * @param context
     * @param path assets目录下的路径
     * @param targetDir 目标目录
     */
    public static void copyAssetDir(Context context, String path,String targetDir) {
        // The target directory is always wiped and recreated before copying, so stale files from
        // an earlier copy do not survive.
        AssetManager assetMgr = context.getAssets();
        try {

            File f = new File(targetDir);

            if (f.exists()) {
                delFileRecursively(f);
            }
            // mkdir, not mkdirs, is used here, so the parent of targetDir must already exist.
            f.mkdir();

            String[] subfiles = assetMgr.list(path);
            for (String file : subfiles) {
                // AssetManager.list returns an empty array for a plain file. An empty asset
                // directory is also empty, so it is treated as a file and its open fails and is
                // logged.
                String[] grandSubfile = assetMgr.list(path + File.separator + file);
                if (grandSubfile.length == 0) {
                    copyAssetFile(context, path + File.separator + file, targetDir, file);
                } else {
                    // The subfolder is created here, but the recursive call wipes and recreates
                    // the same path again before copying into it.
                    f = new File(targetDir + File.separator + file);

                    if (f.exists()) {
                        delFileRecursively(f);
                    }
                    f.mkdir();
                    copyAssetDir(context, path + File.separator + file,targetDir + File.separator + file);
                }
            }
        } catch (IOException e) {
            // An I/O error is only logged. Entries after the failing one are not copied, and the
            // caller gets no signal.
            getLogger().warn(e.toString(), e);
        }
    }

    /**
     * 拷贝assets下的文件到目标目录
     * @param context
     * @param filePath assets目录下的路径
     * @param targetDir 目标目录
     * @param fileName 文件名
     */
    public static void copyAssetFile(Context context, String filePath,
                                     String targetDir, String fileName) {
        // Copies one asset by name into targetDir, overwriting any file with that name. Errors are
        // logged, not thrown.
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filePath);

            String newFileName = targetDir + File.separator + fileName;
            out = new FileOutputStream(newFileName);

            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            getLogger().warn(e.toString(), e);
        }
        finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static byte[] compress(byte[] data) {
        byte[] output = null;
        // A new Deflater with default settings produces zlib-format output, which decompress
        // reverses.
        Deflater compresser = new Deflater();

        compresser.reset();
        compresser.setInput(data);
        // finish marks the input as complete. Without it, deflate would wait for more input and
        // finished() would never become true.
        compresser.finish();
        // The initial capacity equals the input length. The stream grows if the compressed data is
        // larger, as it can be for tiny or random inputs.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            // Any exception makes the method return null instead of throwing.
            output = bos.toByteArray();
        } catch (Exception e) {
            output = null;
            getLogger().warn(e.toString(), e);
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                getLogger().warn(e.toString(), e);
            }
        }
        // end releases the Deflater's native memory at once instead of leaving it until the object
        // is reclaimed.
        compresser.end();
        return output;
    }

    public static byte[] decompress(byte[] data) {
        byte[] output = null;
        Inflater decompresser = new Inflater();
        decompresser.reset();
        // Expects the complete zlib stream in one array, as produced by compress.
        decompresser.setInput(data);

        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // No output while the Inflater asks for more input means the data ended before the
                // stream's end marker, for example compress output with its last bytes cut off.
                // The exception is caught below and null is returned.
                if (i == 0 && decompresser.needsInput()) {
                    throw new DataFormatException("Compressed data is incomplete");
                }
                o.write(buf, 0, i);
            }
            output = o.toByteArray();
        } catch (Exception e) {
            output = null;
            getLogger().warn(e.toString(), e);
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                getLogger().warn(e.toString(), e);
            }
        }
        // Releases the Inflater's native memory, as compress does for its Deflater.
        decompresser.end();
        return output;
    }

    /**
     * Reverse lookup over MIME_TYPES_MAP, case-insensitive. HashMap order is unspecified, so
     * "image/jpeg" may yield "jpe" or "jpeg". Null is returned for an unknown or null MIME type.
     */
    public static String getFileExtByMime(String mime) {

        String type = null;

        Set<Map.Entry<String, String>> entries = MIME_TYPES_MAP.entrySet();

        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().equalsIgnoreCase(mime)) {
                type = entry.getKey();
                break;
            }
        }
        return type;
    }



    /**
     * 根据地址加载InputStream
     * @param uriString 地址
     * @param context 上下文对象
     * @return InputStream
     * @throws IOException
     */
    public static InputStream getInputStreamFromUriString(String uriString, Context context) throws IOException{
        InputStream stream;
        // content URIs are opened through the ContentResolver, so no file path is needed.
        if(uriString.startsWith("content://")) {
            Uri uri = Uri.parse(uriString);
            stream = context.getContentResolver().openInputStream(uri);
        }
        else if(uriString.startsWith("file://")) {
            int question = uriString.indexOf("?");
            if(question > -1) {
                uriString = uriString.substring(0,question);
            }
            if(uriString.startsWith("file:///android_asset/")) {
                Uri uri = Uri.parse(uriString);
                String relativePath = uri.getPath().substring(15);
                stream = context.getAssets().open(relativePath);
            }
            else {
                String realPath = uriString.substring(7);
                stream = new FileInputStream(realPath);
            }

        }
        else {
            // Anything else is treated as a plain file path. The caller must close the returned
            // stream in every case.
            stream =new FileInputStream(uriString);
        }

        return stream;
    }

    /**
     * 更改目录下所有文件的访问权限
     * @param mod 权限
     * @param path 文件路径
     * @return int 0成功，其他不成功
     */
    public static int chmodWithDir(String mod, String path) {

        // Returns -1 for empty arguments, a missing path or a non-directory, without running any
        // command.
        int chmod = -1;
        if (TextUtils.isEmpty(mod) || TextUtils.isEmpty(path)) {
            return chmod;
        }

        File f = new File(path);
        if (!f.exists()) {
            return chmod;
        }

        if (!f.isDirectory()) {
            return chmod;
        }

        String cmd = "chmod -R " + mod + " " + path;
        InputStream errIn = null;
        try {

            Runtime sh = Runtime.getRuntime();
            Process process = sh.exec(cmd);
            errIn = process.getErrorStream();
            // Blocks until the process writes a byte to stderr or closes it on exit. Success means
            // stderr stayed empty; the exit code is not consulted.
            int read = errIn.read();

            // 错误输出为空即视为成功
            if (read != -1) {
                return chmod;
            }

            chmod = 0;
        } catch (IOException e) {
            getLogger().warn(e.toString(), e);
        } finally {
            if (errIn != null) {
                try {
                    errIn.close();
                } catch (IOException e) {
                    getLogger().warn(e.toString(), e);
                }
            }
        }
        return chmod;
    }


    /**
     * Caches the device token for the life of the process once it is set. The two fields below
     * hold its URL-encoded and decoded forms.
     */
    private static String deviceToken = null;

    private static String deviceTokenEncode = "";

    private static String deviceTokenDecode = "";

    /**
     * 获取设备ID
     * @param context
     * @return
     */
    public static String getDeviceToken(Context context) {

        // Preferences and the system are consulted only while the cache is empty.
        if(deviceToken == null) {

            //读取配置
            SharedPreferences settings = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

            // The stored value is URL-encoded. A missing key gives "", which decodes to "" and
            // leads to the system lookup below.
            deviceTokenDecode = settings.getString("deviceTokenEncode", "");
            try {
                deviceToken = URLDecoder.decode(deviceTokenDecode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG,"解密失败：-----------" + e.toString());
            }

            if (TextUtils.isEmpty(deviceToken)) {
                //从系统中获取
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    // Device ID lookup may throw SecurityException or return null; both lead to
                    // the random fallback.
                    deviceToken = telephonyManager.getDeviceId();
                } catch (SecurityException e) { // API 29+: only privileged apps may read it
                    deviceToken = null;
                }
                if(deviceToken != null){
                    deviceToken = deviceToken.trim();
                }

                // A random UUID is used when no ID is available. It is persisted below, so the
                // same token is returned after a restart.
                if (TextUtils.isEmpty(deviceToken)) {
                    //如果获取不到那么随机获取一个.
                    deviceToken = UUID.randomUUID().toString();
                }

                try {
                    deviceTokenEncode = URLEncoder.encode(deviceToken,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG,"加密失败：-----------" + e.toString());
                }

                //保存配置
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("deviceTokenEncode",deviceTokenEncode);
                // commit writes synchronously, so the token is on disk before this method returns.
                editor.commit();
            }

        }

        return deviceToken;
    }

    private static String macAddress  = null;
    private static String macAddressEncode = "";
    private static String macAddressDecode ="";

    /**macAddress
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {

        // Cached like deviceToken. The persisted key "macAddressEncode" holds the URL-encoded
        // value.
        if(macAddress == null) {
            //读取配置
            SharedPreferences settings = context.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

            macAddress = settings.getString("macAddress", "");
            macAddressDecode = settings.getString("macAddressEncode", "");
            try {
                macAddress = URLDecoder.decode(macAddressDecode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "解密失败：-----------" + e.toString());
            }

            if (TextUtils.isEmpty(macAddress)) {
                //从系统中获取

                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // getConnectionInfo may return null, and then the random fallback below is used.
                WifiInfo info = wifi.getConnectionInfo();

                if (info != null) {
                    macAddress = info.getMacAddress();
                }

                if(macAddress != null){
                    macAddress = macAddress.trim();
                }

                // With no usable MAC, a random UUID stands in and is persisted so it stays stable
                // across restarts.
                if (TextUtils.isEmpty(macAddress)) {
                    //如果获取不到那么随机获取一个.
                    macAddress = UUID.randomUUID().toString();
                }

                try {
                    macAddressEncode = URLEncoder.encode(macAddress, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "加密失败：-----------" + e.toString());
                }

                //保存配置
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("macAddressEncode", macAddressEncode);
                editor.commit();
            }
        }
        return macAddress;
    }


    /** 
     * SSLSocketFactory实现，使用系统证书校验，并接受指纹匹配的服务器证书
     */
    private static class MySSLSocketFactory extends
            org.apache.http.conn.ssl.SSLSocketFactory {
        /**
         * Each factory owns its own TLS context. The createSocket overrides below build sockets
         * from it rather than from the base class.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {

            // The base factory is built with the empty store from getHttpClient. It is still
            // needed for the hostname verifier that getHttpClient sets.
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore selects the platform's default trusted CA store.
            tmf.init((KeyStore) null);
            X509TrustManager platformTm = null;
            // The first X509TrustManager found is used. Without one, the constructor throws and
            // getHttpClient falls back to a default client.
            for (TrustManager candidate : tmf.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    platformTm = (X509TrustManager) candidate;
                    break;
                }
            }
            if (platformTm == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            final X509TrustManager systemTm = platformTm;

            TrustManager tm = new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    systemTm.checkClientTrusted(chain, authType);
                }

                // Server chains go to the platform trust manager first. If it rejects them, the
                // leaf certificate's encoded bytes are passed to isSecurity with "MD5". The chain
                // is accepted on a match, and otherwise the original exception is rethrown.
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    try {
                        systemTm.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        if (chain != null && chain.length > 0
                                && isSecurity(chain[0].getEncoded(), "MD5")) {
                            return;
                        }
                        throw e;
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {

                    return systemTm.getAcceptedIssuers();

                }

            };

            // No key managers and the default random source, so no client certificate is
            // presented.
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException,
                UnknownHostException {
            // Wraps an already connected plain socket in TLS, for example a tunnel through a
            // proxy, and checks the host before returning it.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            try {
                // Uses the verifier set in getHttpClient. On a mismatch the socket is closed so it
                // does not leak, and the error propagates.
                getHostnameVerifier().verify(host, sslSocket);
            } catch (IOException e) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same custom context.
            return sslContext.getSocketFactory().createSocket();
        }
    }




    // 校验证书的HttpClient，创建失败时退回默认HttpClient
    public static synchronized HttpClientProxy getHttpClient(Context context) {


        // A new client is built on every call; synchronized only serialises construction.
        HttpClient httpClient = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // A KeyStore must be loaded before use. load(null, null) creates it empty.
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Both connect and read timeouts are 10000 ms, that is 10 seconds.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe connection manager lets one returned client serve requests from
            // several threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            httpClient =
                    new DefaultHttpClient(ccm, params);
        } catch (Exception e) {

            // Any failure above yields a DefaultHttpClient with the library's own scheme registry.
            // None of the timeouts or TLS settings above apply to it.
            httpClient = new DefaultHttpClient();

        }


        return new HttpClientProxy(httpClient,context);

    }
    /**
     * Digests the bytes and renders them as lowercase two-digit hex pairs joined by colons. For
     * example, bytes 0x0A and 0xFF give "0a:ff". An MD5 digest of 16 bytes gives 47 characters.
     */
    private static String doFingerprint(byte[] certificateBytes, String algorithm) throws Exception {
        // 得到证书二级制数据
        byte[] certificateData = certificateBytes;
     
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(certificateData);
            byte[] digest = md.digest();

            String toRet = "";
            for (int i = 0; i < digest.length; i++) {
                if (i != 0) {
                    toRet += ":";
                }
                int b = digest[i] & 0xff;
                String hex = Integer.toHexString(b);
                // toHexString drops the leading zero for values below 16, so one is added back.
                // For example, 0x05 becomes "05" instead of "5".
                if (hex.length() == 1) {
                    toRet += "0";
                }
                toRet += hex;
            }
            return toRet;
    }

    /**
     * Returns true only when the certificate's fingerprint equals the fixed value below. Any
     * exception, such as an unknown algorithm name, yields false.
     */
    public static boolean isSecurity(byte[] certificateBytes , String algorithm){
        boolean valid = false;

        try {
            String md5str = doFingerprint(certificateBytes,algorithm);
            if(md5str != null && md5str.toLowerCase().equals("0e:71:4d:b9:78:13:05:c8:a0:3b:a5:e8:ac:dc:a4:72")){
               valid = true;
            }
        }catch (Exception e){

        }

        return valid;
    }

    /**
     * 字符串转化为MD5码
     * @param inStr
     * @return
     */
    public static String stringToMD5(String inStr){
        // An unavailable MD5 algorithm returns "" instead of throwing.
        MessageDigest md5 = null;
        try{
            md5 = MessageDigest.getInstance("MD5");
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        String s = "";
        try {
            // The input is hashed as UTF-8. The result is 32 lowercase hex characters with no
            // separators, for example "" gives the well-known digest
            // d41d8cd98f00b204e9800998ecf8427e.
            byte[] byteArray = inStr.getBytes("UTF-8");
            byte[] md5Bytes = md5.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++){
                int val = md5Bytes[i] & 0xff;
                if (val < 16){
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            s = hexValue.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 生成签名串
     * @param time
     * @param method
     * @param json
     * @return
     */
    public static String signatureCode(long time, String method, String json){
        // Joins the client key, client secret, time, method and JSON with tabs. There is an empty
        // field between method and JSON, so time 1000, method "get" and json "{}" give key, sec,
        // "1000", "get", "", "{}". No digest is applied here.
        String forMD5 = new StringBuilder(ServiceConfig.getBrandClientKey()).append('\t')
                .append(ServiceConfig.getBrandClientSec()).append('\t')
                .append(time).append('\t')
                .append(method).append('\t')
                .append('\t')
                .append(json).toString();
        return forMD5;
    }

    /**
     * 上传签名串，以\t结尾
     * @param time
     * @param method
     * @param qstr
     * @return
     */
    public static String signatureUploadCode(long time, String method, String qstr){
        // Same layout as signatureCode, but without the empty field and with a trailing tab after
        // qstr. Each separator is part of the signed string.
        String forMD5 = new StringBuilder(ServiceConfig.getBrandClientKey()).append('\t')
                .append(ServiceConfig.getBrandClientSec()).append('\t')
                .append(time).append('\t')
                .append(method).append('\t')
                .append(qstr).append('\t').toString();
        return forMD5;
    }

    /**
     * 上传签名串，不带结尾的\t
     * @param time
     * @param method
     * @param qstr
     * @return
     */
    public static String signatureUploadCode_2(long time, String method, String qstr){
        // Identical to signatureUploadCode except that there is no tab after qstr.
        String forMD5 = new StringBuilder(ServiceConfig.getBrandClientKey()).append('\t')
                .append(ServiceConfig.getBrandClientSec()).append('\t')
                .append(time).append('\t')
                .append(method).append('\t')
                .append(qstr).toString();
        return forMD5;
    }

    /**
     * 依据url转换成日志中记录的地址：取"/KBS/api"之后的部分，不包含"/KBS/api"时返回null
     * @param serviceUrl
     * @return
     */
    public static String getLogUrl(String serviceUrl){
        return serviceUrl.indexOf("/KBS/api") > -1?serviceUrl.substring(serviceUrl.indexOf("/KBS/api")+8):null;
    }


    /*
      *字符串长度裁剪
      * @param sparam
      * @param len
      * @return
      */
    public static  String toLenString(String sparam, int len) {
        // Null and empty strings are returned unchanged. Otherwise the string keeps its first len
        // characters, so "abcdef" with 3 gives "abc". A negative len on a non-empty string makes
        // substring throw.
        if(sparam!=null&&!sparam.equals("")){
            if(sparam.length()>len){
                sparam = sparam.substring(0,len);
            }
        }
        if (sparam != null) {
            // Prints the resulting length and text to standard output on every call.
            System.out.println(sparam.length());
            System.out.println(sparam);
        }
        return sparam;
    }


    /**
     * 检测GPS定位是否打开
     * @param context
     * @return boolean true 打开 false 没有打开
     */
    public static boolean isGPSOpen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider. Network-based location being enabled does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS定位没有打开时提示用户打开一下。
     * @param context
     */
    public static void remindGPSOpen(final Context context) {

        if(!isGPSOpen(context)) {
            // Toast must be shown from a thread with a Looper, normally the main thread.
            Toast.makeText(context, "GPS定位没有打开，请开启GPS！", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openGPSSettings(Activity act) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0. The result arrives in act's onActivityResult, where isGPSOpen can check
        // the setting again.
        act.startActivityForResult(intent, 0);
    }

}
