/*
 * Declares a service over GoogleDriveEntry files. It covers readiness and account queries,
 * connecting through a NamedItem host, and page requests reported through ResultCallback. It also
 * lists a folder and opens, reads, deletes and saves entries with ByteReader contents.
 */
package ru.garrimex.googlesdk;

import java.util.List;

import ru.garrimex.guitarsongs.core.bundle.IntentBundle;
import ru.garrimex.guitarsongs.core.DeviceEnvironment;
import ru.garrimex.guitarsongs.core.NamedItem;
import ru.garrimex.io.ByteReader;

public interface GoogleSdkService {

    boolean isReady();

    DeviceEnvironment getAccount();

    void connect(NamedItem host);

    interface ResultCallback {
        void onComplete(boolean success);
    }

    void requestPage(NamedItem host, int projectionStart, ResultCallback callback);

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    List listFiles(String folderName);

    GoogleDriveEntry openFile(String fileName, ByteReader contents);

    ByteReader readFile(GoogleDriveEntry file);

    void deleteFile(GoogleDriveEntry driveItem);

    void saveFile(NamedItem host, IntentBundle bundle);

}
