/*
 * Finds and creates the library's storage folders, deletes files from them, and reads a whole file
 * into a Base64 string. The cache getters build on each other: the image folder is a child of the
 * cache folder, which sits under the app's external cache directory, and every getter creates
 * missing folders as a side effect. Clearing calls both getters before deleting, so both folders
 * exist when deletion starts.
 */
package net.teldator.webcore.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * Util ===> 工具类
 * <p>
 * Function：文件相关操作
 */
public class FileUtils {

    /**
     * 附录：java文件（音频）转base64字符串
     *
     * @param file 文件
     * @return 返回字符串
     */
    public static String transformFileToBase64String(File file) {
        // Returns null both for a missing file and for a read failure, so callers can't tell the
        // two apart.
        if (file == null || !file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads the file in one read call into a buffer sized by available(); NO_WRAP produces
            // a single line with no line breaks.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String base64String = Base64.encodeToString(buffer, Base64.NO_WRAP);
            return base64String;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.e("语音文件转换字符串失败：FileNotFoundException");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("语音文件转换字符串失败：IOException");
            return null;
        }
    }

    public static File getCacheDirectory(Context context) {
        File baseCacheFile = context.getExternalCacheDir();
        File cacheFile = new File(baseCacheFile, "webcore");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    public static File getImageCacheDirectory(Context context) {
        File cacheDirectory = getCacheDirectory(context);
        File imageCacheDirectory = new File(cacheDirectory, "image");
        if (!imageCacheDirectory.exists()) {
            imageCacheDirectory.mkdirs();
        }
        return imageCacheDirectory;
    }

    public static File getExternalWorkingDirectory() {
        File externalAppDirectory = new File(Environment.getExternalStorageDirectory(), "WebCore");
        if (!externalAppDirectory.exists()) {
            externalAppDirectory.mkdirs();
        }
        return externalAppDirectory;
    }

    public static void clearAllCacheFile(Context context) {
        File fileCacheDirectory = getCacheDirectory(context);
        File imageCacheDirectory = getImageCacheDirectory(context);
        // Deleting the cache folder already removes the image folder inside it, so the second call
        // finds nothing and returns at its existence check. The cache folder itself is removed too
        // and is only recreated on the next getter call.
        deleteFileOrDirectory(fileCacheDirectory);
        deleteFileOrDirectory(imageCacheDirectory);
    }

    public static void deleteFileOrDirectory(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        // Removes children depth-first before the directory itself, because File.delete only
        // removes empty directories.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            for (File file : files) {
                deleteFileOrDirectory(file);
            }
            fileOrDirectory.delete();
        } else {
            if (fileOrDirectory.exists()) {
                fileOrDirectory.delete();
            }
        }
    }
}
