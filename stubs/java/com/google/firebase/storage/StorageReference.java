/* Stand-in for Cloud Storage for Firebase (not served): a file or folder in the bucket. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.MainThread;
import standin.StorePaths;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(bucket, StorePaths.join(path, childPath));
    }

    public String getName() {
        return new File(path).getName();
    }

    private File file() throws FileNotFoundException {
        File file = new File(bucket, path);
        // A missing object fails the task with this exception, whereas Firebase fails it with a
        // StorageException whose code is object-not-found.
        if (!file.exists()) throw new FileNotFoundException("Object does not exist at location: " + path);
        return file;
    }

    /** The files directly in this folder. */
    public Task<ListResult> listAll() {
        return MainThread.call(() -> {
            List<StorageReference> items = new ArrayList<>();
            for (File child : file().listFiles()) {
                // Subfolders are skipped here, while Firebase's listAll also returns them as
                // prefixes.
                if (child.isFile()) items.add(child(child.getName()));
            }
            return new ListResult(items);
        });
    }

    public Task<StorageMetadata> getMetadata() {
        return MainThread.call(() -> new StorageMetadata(file().length()));
    }

    /**
     * Firebase returns a FileDownloadTask of progress snapshots here, not a plain Task with a null
     * result.
     */
    public Task<Void> getFile(File destination) {
        return MainThread.call(() -> {
            Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }
}
