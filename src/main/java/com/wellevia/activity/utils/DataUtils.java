package com.wellevia.activity.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DataUtils {

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /** Creates the file's folders and the (empty) file when missing. */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.error("prepareFile " + e);
        }
    }
}
