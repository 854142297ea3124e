/*
 * File helpers for the update step: Properties files read and written as whole files, and a plain
 * stream copy that copyAssets uses for each asset.
 */
package com.dorrolin.fantasy.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Utils {
    /**
     * Null when the file is missing or unreadable.
     */
    public static Properties loadConfig(String path) {
        File file = new File(path);
        // A directory at the path also counts as missing, since isFile is false for it.
        if (!file.isFile()) {
            return null;
        }
        Properties prop = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return prop;
    }

    public static boolean saveConfig(String path, Properties prop) {
        File file = new File(path);
        // A bare file name has no parent, so folders are created only when the path names one.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates any existing file, so the stored properties replace the old
        // contents entirely.
        try (OutputStream out = new FileOutputStream(file)) {
            prop.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, writing only the count just read, so a final
     * 100-byte read writes 100 bytes. Neither stream is closed here; the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
