package rs.lib.mp.file;

import java.io.File;

/**
 * A file or folder on the device's disk, named by its path.
 */
public class LocalFile {
    private final File file;

    public LocalFile(String path) {
        file = new File(path);
    }

    public LocalFile(String dirPath, String name) {
        // The name is joined to dirPath with the platform separator.
        file = new File(dirPath, name);
    }

    public String path() {
        return file.getPath();
    }

    /**
     * Like path(), this gives the path as given, not made absolute.
     */
    public String getPath() {
        return file.getPath();
    }

    public String name() {
        return file.getName();
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * This returns false when nothing was deleted, as for a non-empty folder.
     */
    public boolean delete() {
        return file.delete();
    }

    /**
     * The entries of this folder the filter accepts, or null when this is not a readable folder.
     */
    public LocalFile[] listFiles(FileFilter filter) {
        File[] files = file.listFiles();
        // File.listFiles gives null for a non-folder or on an I/O error.
        if (files == null) return null;
        java.util.ArrayList<LocalFile> result = new java.util.ArrayList<>();
        for (File f : files) {
            // Each entry carries the folder's path joined with its name.
            LocalFile entry = new LocalFile(f.getPath());
            if (filter.accept(entry)) result.add(entry);
        }
        return result.toArray(new LocalFile[0]);
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
