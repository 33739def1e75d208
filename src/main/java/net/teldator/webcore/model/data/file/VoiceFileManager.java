/*
 * Stores voice clips as .aac files in a voice folder under the app cache directory. The file name
 * comes from the hash of the trimmed name, so getVoiceFile and saveVoiceFile always agree on the
 * path for a given name, and saving replaces any earlier file. The single instance keeps only the
 * application context.
 */
package net.teldator.webcore.model.data.file;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceFileManager {

    public static final String FILE_FORMAT_SUFFIX = ".aac";
    private static VoiceFileManager sInstance;
    private Context mContext;

    public static VoiceFileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceFileManager(context);
        }
        return sInstance;
    }

    private VoiceFileManager(Context context) {
        // Keeping the application context means a singleton first built from an Activity does not
        // hold on to that Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 将输入流保存为本地文件
     *
     * @param name        名称
     * @param inputStream 输入流
     * @return 本地文件路径，如果保存失败，则返回null
     */
    public String saveVoiceFile(String name, InputStream inputStream) {
        File file = getVoiceFile(name);
        // The old file is removed first, so after a failed copy the caller gets null rather than
        // the earlier clip's path.
        if (file.exists()) {
            Logger.w("file already exist, deleted to create new file.");
            file.delete();
        }
        boolean isSucceed;
        try (InputStream input = inputStream; FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int ch = -1;
            while ((ch = input.read(buf)) != -1) {
                outputStream.write(buf, 0, ch);
            }
            isSucceed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSucceed = false;
        } catch (IOException e) {
            e.printStackTrace();
            isSucceed = false;
        }
        // Both inputStream and outputStream are closed on every path.
        if (isSucceed && file.exists()) {
            Logger.d("save voice file to local succeed.");
            return file.getPath();
        }
        Logger.e("save voice file to local failed!!!");
        return null;
    }

    /**
     * 获取语音文件对象
     *
     * @param name 名称
     */
    public File getVoiceFile(String name) {
        File dir = new File(mContext.getCacheDir(), "voice");
        if (!dir.exists()) {
            Logger.w("create voice cache directories.");
            dir.mkdirs();
        }
        return new File(dir, getFileName(name));
    }

    private String getFileName(String name) {
        // Names that differ only in surrounding whitespace share a file. For example, "abc" hashes
        // to 96354 and becomes 96354.aac; a negative hash gives a name starting with a minus sign.
        return name.trim().hashCode() + FILE_FORMAT_SUFFIX;
    }
}
