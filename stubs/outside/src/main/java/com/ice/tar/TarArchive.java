// Replacement for the ICE tar library: reads a tar archive entry by entry and extracts entries into a
// directory, handing on to commons-compress.
package com.ice.tar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TarArchive {
    private final TarArchiveInputStream in;
    private boolean verbose;
    private TarProgressDisplay progressDisplay;

    public TarArchive(InputStream in) {
        this.in = new TarArchiveInputStream(in);
    }

    /** In verbose mode each extracted entry's name goes to the progress display. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setTarProgressDisplay(TarProgressDisplay display) {
        progressDisplay = display;
    }

    /** The next entry, or null at the end of the archive. */
    public TarEntry getNextEntry() throws IOException {
        TarArchiveEntry entry = in.getNextEntry();
        return entry == null ? null : new TarEntry(entry);
    }

    /** Writes the entry last returned by getNextEntry under destDir, making its directories. */
    public void extractEntry(File destDir, TarEntry entry) throws IOException {
        File file = new File(destDir, entry.getName().replace('/', File.separatorChar));
        if (entry.entry.isDirectory()) {
            if (!file.isDirectory() && !file.mkdirs())
                throw new IOException("Cannot create directory " + file);
        } else {
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot create directory " + dir);
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (verbose && progressDisplay != null)
            progressDisplay.showTarProgressMessage(entry.getName());
    }

    public void closeArchive() throws IOException {
        in.close();
    }
}
