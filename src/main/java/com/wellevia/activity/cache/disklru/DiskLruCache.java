/*
 * Stores each entry as a plain file named by its key in one directory, with no journal; age and
 * least-recently-written order both come from file modification times. A writer takes an Entry
 * from edit(), writes key.tmp, then commits. The commit renames the temporary file over the entry,
 * stamps the time, frees the key and trims the directory back under the bound. The editing set,
 * guarded by the cache's monitor, keeps a second edit handle off a key until commit or remove.
 */
package com.wellevia.activity.cache.disklru;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A size-bounded file cache: each entry is the file dir/key, its age that of its last write. When
 * the files pass the size bound the least recently written go. One handle (Entry) reads, writes and
 * commits an entry; a key being edited has no second handle.
 */
public final class DiskLruCache {

    /**
     * The keys become file names here, so a key must be a valid file name.
     */
    private final File directory;
    /**
     * The bound is in bytes, summed over every file in the directory.
     */
    private final long maxSize;
    /**
     * Keys with an outstanding edit handle; trim never deletes their files.
     */
    private final Set<String> editing = new HashSet<>();

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /** Opens (creating) the cache in dir; appVersion is not used. */
    public static DiskLruCache open(File dir, int appVersion, long maxBytes) throws IOException {
        // A zero or negative bound is rejected, since trim would otherwise delete every entry that
        // is not being edited.
        if (maxBytes <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        // An existing directory is reused together with whatever files it already holds.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        return new DiskLruCache(dir, maxBytes);
    }

    /** A handle to read the entry, or null when it is not there. */
    public synchronized Entry get(String key) throws IOException {
        // A read handle is not added to the editing set, so it never blocks edit(), and committing
        // it only trims.
        return new File(directory, key).isFile() ? new Entry(key, false) : null;
    }

    /** A handle to write (or read) the entry, or null while another handle edits it. */
    public synchronized Entry edit(String key) throws IOException {
        // Set.add returns false for a key already held, giving null. The key stays locked until
        // that handle commits or removes; a handle dropped without either keeps it locked for this
        // cache's lifetime.
        return editing.add(key) ? new Entry(key, true) : null;
    }

    public File getDirectory() {
        return directory;
    }

    /** Removes every entry. */
    public synchronized void delete() throws IOException {
        // Only plain files are deleted; subdirectories stay, and an unreadable directory deletes
        // nothing.
        File[] files = directory.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && !file.delete()) {
                throw new IOException("can't delete " + file);
            }
        }
    }

    private synchronized void done(String key) {
        editing.remove(key);
    }

    private synchronized void trim() {
        // Every file in the directory is counted, whatever its name.
        File[] files = directory.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        // Oldest first: with a bound of 100 and files of 60, 50 and 30 bytes written in that
        // order, the total of 140 drops to 80 after the 60-byte file, and the loop stops.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > maxSize && i < files.length; i++) {
            if (!editing.contains(files[i].getName())) {
                size -= files[i].length();
                files[i].delete();
            }
        }
    }

    /** One entry: its file while fresh, a stream to write it, commit or remove it. */
    public final class Entry {
        private final String key;
        private final boolean edit;
        private boolean written;

        private Entry(String key, boolean edit) {
            this.key = key;
            this.edit = edit;
        }

        private File file() {
            return new File(directory, key);
        }

        private boolean fresh(long maxAge) {
            File file = file();
            // A maxAge of zero or less accepts any age. With maxAge 60000, a file written 90 s ago
            // is stale, so getPath gives "" and newInputStream gives null.
            return file.isFile() && (maxAge <= 0 || System.currentTimeMillis() - file.lastModified() <= maxAge);
        }

        /** The entry's file path while not older than maxAge (0: any age), else "". */
        public String getPath(long maxAge) throws IOException {
            return fresh(maxAge) ? file().getAbsolutePath() : "";
        }

        /** The entry's bytes while not older than maxAge, else null. */
        public InputStream newInputStream(int index, long maxAge) throws IOException {
            // index is ignored, because an entry is a single file.
            return fresh(maxAge) ? new FileInputStream(file()) : null;
        }

        /** Writes the entry anew; it shows once committed. */
        public OutputStream newOutputStream(int index) throws IOException {
            // written is set as soon as a stream is handed out, so committing after an empty write
            // replaces the entry with an empty file.
            written = true;
            return new FileOutputStream(new File(directory, key + ".tmp"));
        }

        /** Commits what was written (nothing written: the entry stays as it was). */
        public void commit() throws IOException {
            try {
                File tmp = new File(directory, key + ".tmp");
                // With no stream taken, or no temporary file left, commit leaves the entry's file
                // as it was.
                if (written && tmp.isFile()) {
                    File file = file();
                    // The old file goes first because File.renameTo may fail when the target
                    // exists on some platforms.
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        throw new IOException("can't commit " + key);
                    }
                    // The commit time becomes the entry's age, both for freshness and for trim's
                    // order.
                    file.setLastModified(System.currentTimeMillis());
                }
            } finally {
                // Done in finally so a failed rename still frees the key and trims.
                if (edit) {
                    done(key);
                }
                trim();
            }
        }

        /** Drops the entry, and what this handle wrote. */
        public void remove() throws IOException {
            // Deletes both the pending write and the committed file, but does not trim, since the
            // total can only have shrunk.
            new File(directory, key + ".tmp").delete();
            file().delete();
            if (edit) {
                done(key);
            }
        }
    }
}
