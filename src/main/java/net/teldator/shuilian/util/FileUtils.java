/*
 * Reads a whole UTF-8 text file into one string and writes a string to a file as UTF-8, creating
 * the parent directories and the file when they are missing. A read failure is thrown as an
 * unchecked exception, while a write failure is only logged.
 */
package net.teldator.shuilian.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {

    public static String readTextFile(String path) {
        File f = new File(path);
        // A missing path or a directory gives null instead of an exception, so callers must handle
        // null.
        if (!f.exists()) {
            return null;
        }
        if (!f.isFile()) {
            return null;
        }

        String content = null;
        BufferedReader reader = null;
        try {
            StringBuffer contentBuffer = new StringBuffer();
            reader = new BufferedReader(new InputStreamReader(new
                    FileInputStream(f), "UTF-8"));

            String data = null;
            // readLine strips line endings and none are added back, so a file holding "a\nb" comes
            // back as "ab".
            while ((data = reader.readLine()) != null) {
                contentBuffer.append(data);
            }
            content = contentBuffer.toString();
        } catch (IOException e) {
            // Wrapping the checked IOException means callers need no throws clause, and the
            // finally block still closes the reader first.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return content;
    }

    public static void writeTextFile(String path, String content, boolean append) {
        FileOutputStream fileOutput = null;
        try {
            File file = new File(path);
            File fileParent = file.getParentFile();
            // getParentFile is null for a bare file name, so the path must include a directory
            // part.
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // With append false any existing content is replaced; with true the text goes at the
            // end. A failure to create the directory or file shows up here as an IOException,
            // which is logged and swallowed.
            fileOutput = new FileOutputStream(path, append);
            fileOutput.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            Log.e("FileUtils", "FileWriter", e);
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
