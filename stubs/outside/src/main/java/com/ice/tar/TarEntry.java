// Replacement for the ICE tar library: one entry of a tar archive (over commons-compress).
package com.ice.tar;

import java.io.File;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class TarEntry {
    final TarArchiveEntry entry;

    TarEntry(TarArchiveEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    /** The entry's path as a (relative) file. */
    public File getFile() {
        return new File(entry.getName());
    }
}
