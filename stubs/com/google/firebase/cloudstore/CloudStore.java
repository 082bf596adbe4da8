// Stand-in for the cloud store that SyncController writes to (Firebase Realtime Database for the
// records and Cloud Storage for the images). Its API is its own and small: documents (JSON objects)
// and files, each at a slash-separated path such as "users/<uid>/car/id1". Everything is kept in
// files in the folder named by the system property "carmaintenance.cloud.dir" (default: the folder
// "carmaintenance-cloud" in java.io.tmpdir), so a fresh install on this machine finds what an
// earlier one uploaded. Calls are synchronous and throw IOException when the disk fails.
package com.google.firebase.cloudstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudStore {

    private static final String DOCUMENT = ".json";

    private final File root;

    private CloudStore(File root) {
        this.root = root;
    }

    public static CloudStore getInstance() {
        String dir = System.getProperty("carmaintenance.cloud.dir");
        return new CloudStore(dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "carmaintenance-cloud"));
    }

    /** Writes the document at path, replacing an earlier one. */
    public synchronized void putDocument(String path, JSONObject document) throws IOException {
        write(new File(root, path + DOCUMENT), document.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The document at path, or null when there is none. */
    public synchronized JSONObject getDocument(String path) throws IOException {
        File file = new File(root, path + DOCUMENT);
        if (!file.isFile()) return null;
        try {
            return new JSONObject(new String(read(file), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Damaged document " + path, e);
        }
    }

    /** The names of the documents directly under path, sorted; empty when there are none. */
    public synchronized List<String> listDocuments(String path) {
        List<String> names = new ArrayList<>();
        File[] files = new File(root, path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(DOCUMENT))
                    names.add(file.getName().substring(0, file.getName().length() - DOCUMENT.length()));
            }
        }
        // Sorted in plain string order; Realtime Database puts keys that parse as 32-bit integers
        // first, in numeric order, ahead of the other keys.
        Collections.sort(names);
        return names;
    }

    /** Copies a local file into the store at path. */
    public synchronized void putFile(String path, File source) throws IOException {
        write(new File(root, path), read(source));
    }

    /** Copies the stored file at path to target; false when there is none. */
    public synchronized boolean getFile(String path, File target) throws IOException {
        File file = new File(root, path);
        if (!file.isFile()) return false;
        write(target, read(file));
        return true;
    }

    /** Removes the document, the file or the whole folder at path. Nothing there is no error. */
    public synchronized void remove(String path) {
        delete(new File(root, path + DOCUMENT));
        delete(new File(root, path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static void write(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create " + parent);
        File temp = new File(parent, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) throw new IOException("Cannot write " + file);
        }
    }
}
