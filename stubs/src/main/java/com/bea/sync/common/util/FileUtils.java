// Stand-in for the sync host: file helpers (read a URL, temporary directories, zip files).
package com.bea.sync.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Reads the whole content of the URL as UTF-8 text.
     */
    public static String readFromURL(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates a new, unique directory under java.io.tmpdir. The name may hold '/': "a/b" gives
     * a directory tmpdir/a/b... (the last part followed by a unique suffix).
     */
    public static File createTempDir(String name) throws IOException {
        File parent = new File(System.getProperty("java.io.tmpdir"));
        int index = name.lastIndexOf('/');
        if (index >= 0) {
            parent = new File(parent, name.substring(0, index));
            name = name.substring(index + 1);
        }
        Files.createDirectories(parent.toPath());
        return Files.createTempDirectory(parent.toPath(), name).toFile();
    }

    /**
     * Deletes the file or directory with everything under it. Does nothing for null.
     */
    public static void deleteRecursive(File file) throws IOException {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }

    /**
     * Extracts every entry of the zip file under dir. Entries that would land outside dir are
     * refused.
     */
    public static void explodeZipFile(File zip, File dir) throws IOException {
        Path base = dir.getCanonicalFile().toPath();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path target = base.resolve(entry.getName()).normalize();
                if (!target.startsWith(base)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
