/*
 * Contract for a converter whose processTask runs the work and reports progress to a
 * ProgressListener. processTask returns a boolean and may throw IOException, and four getters then
 * expose lists of Playlist, GsFolder and SongAuthor items.
 */
package ru.garrimex.guitarsongs.core.converters;

import java.io.IOException;
import java.util.List;

import ru.garrimex.guitarsongs.core.entities.GsFolder;
import ru.garrimex.guitarsongs.core.entities.Playlist;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

import ru.garrimex.guitarsongs.core.model.taskmanager.ProgressListener;

public interface DataConverter {
    List<Playlist> getSongs();

    List<GsFolder> getAuthors();

    List<SongAuthor> getPlaylists();

    List<SongAuthor> getFolders();

    boolean processTask(ProgressListener progressListener) throws IOException;
}
