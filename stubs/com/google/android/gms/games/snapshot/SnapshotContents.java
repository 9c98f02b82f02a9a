// Stand-in for Play Games' SnapshotContents, read and written through a file.
package com.google.android.gms.games.snapshot;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SnapshotContents {
    private final File file;

    SnapshotContents(File file) {
        this.file = file;
    }

    public byte[] readFully() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public boolean writeBytes(byte[] content) {
        try {
            Files.write(file.toPath(), content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public ParcelFileDescriptor getParcelFileDescriptor() throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
