/*
 * File helper under one root folder: init sets the root, and every read, write and delete resolves
 * a name inside a folder relative to it. Writes go through writeText, which creates the folder and
 * replaces the file, while reads return null instead of throwing when a file is missing or
 * unreadable. Offline datasets keep their documents under "<id>/data", which deleteData removes as
 * a whole tree.
 */
package com.quadarix.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The SDK's file store, rooted in the app's files folder. Usage logs and offline datasets share
 * it. Directory arguments are paths relative to the root; null means the root itself. Objects are
 * written and read with Gson.
 */
final class LogFileStore {

    /**
     * Gson instances are thread-safe, so one instance serves all calls.
     */
    private static final Gson gson = new Gson();
    /**
     * Set by init; the other methods build their paths on it, so init must run first.
     */
    private static File root;

    private LogFileStore() {}

    /**
     * Sets the root to the "quadarix" folder in the app's files folder and creates it.
     */
    static void init(Context context) {
        // The application context is used so that the root does not depend on the caller's
        // context; the mkdirs result is ignored because it is also false when the folder already
        // exists.
        root = new File(context.getApplicationContext().getFilesDir(), "quadarix");
        root.mkdirs();
    }

    /**
     * @return the directory, created if missing
     */
    static File getDirectory(String dir) {
        // Unlike file(), this creates the folder, so writers do not fail on a missing one.
        File directory = dir == null ? root : new File(root, dir);
        directory.mkdirs();
        return directory;
    }

    /**
     * The folder that holds the stored documents of an offline dataset: "&lt;dataSetId&gt;/data".
     */
    static String getDataDirectory(String dataSetId) {
        // For example, dataset "abc" gives "abc/data" with Android's "/" separator.
        return dataSetId + File.separator + "data";
    }

    /**
     * Reads a file written by writeJson or writeList.
     *
     * @return the object, or null for an empty file or one that cannot be read as JSON of the type
     */
    static <T> T readJson(String fileName, String dir, Class<T> type) {
        // A missing file throws FileNotFoundException, which is caught as an IOException, so it
        // also yields null.
        try (Reader reader = new InputStreamReader(new FileInputStream(file(fileName, dir)), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    /**
     * Writes the object as JSON to the file "&lt;id&gt;.json", replacing it.
     *
     * @return the file written, or null if it could not be written
     */
    static File writeJson(String id, String dir, Object value) {
        // For example, id "venues" writes "venues.json".
        return writeText(id + ".json", dir, gson.toJson(value));
    }

    /**
     * Writes the list as a JSON array to the file of the given name, replacing it.
     */
    static File writeList(String name, String dir, List<?> list) {
        // The name is used as given; unlike writeJson, no ".json" is added.
        return writeText(name, dir, gson.toJson(list));
    }

    /**
     * Writes the text (UTF-8) to the file, replacing it.
     *
     * @return the file written, or null if it could not be written
     */
    static File writeText(String name, String dir, String text) {
        File file = new File(getDirectory(dir), name);
        // FileOutputStream truncates an existing file, so nothing of the old content survives past
        // the new text.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * @return the whole file as text (UTF-8), or null if it cannot be read
     */
    static String readText(String name, String dir) {
        File file = file(name, dir);
        try (InputStream is = new FileInputStream(file)) {
            // The buffer is sized from the length at opening; the loop is needed because one read
            // may return fewer bytes, and it stops early if the file ends sooner.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = is.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return a stream on the file, or null if it cannot be opened. The caller closes it.
     */
    static InputStream openStream(String name, String dir) {
        try {
            return new FileInputStream(file(name, dir));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    static boolean delete(String fileName, String dir) {
        // File.delete returns false when the file is missing or is a non-empty folder.
        return file(fileName, dir).delete();
    }

    static boolean deleteFile(String name, String dir) {
        return delete(name, dir);
    }

    /**
     * Deletes the stored documents of an offline dataset.
     */
    static void deleteData(String dataSetId) {
        deleteRecursively(new File(root, getDataDirectory(dataSetId)));
    }

    private static File file(String name, String dir) {
        // Unlike getDirectory, this creates nothing.
        return new File(dir == null ? root : new File(root, dir), name);
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for a plain file or on an error, so the file itself is simply deleted;
        // children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
