package com.telvivia.eask.filenames;

import java.io.File;

/**
 * <p>Callback that receives a file.</p>
 */
public interface FileConsumer{
    /**
     * Called once per file handed over; the caller decides how often and on which thread.
     */
    void accept(File file);
}
