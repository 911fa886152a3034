// Stand-in for the Qiniu Android SDK's FileRecorder (com.qiniu.android.storage.persistent), see common/Zone.java for why.
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.IOException;

/**
 * A {@link Recorder} keeping its records in a folder, which it creates.
 */
public final class FileRecorder implements Recorder {

    public FileRecorder(String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
    }
}
