package ru.garrimex.guitarsongs.core.converters;

import java.io.IOException;
import java.util.List;

import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener;

public interface DataConverter {
    List getSongs();

    List getAuthors();

    List getPlaylists();

    List getFolders();

    /**
     * Declares IOException, so callers must handle I/O failure during the task.
     */
    boolean processTask(ProgressListener progressListener) throws IOException;
}
