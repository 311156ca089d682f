package ru.garrimex.googlesdk;

import java.util.List;

import ru.garrimex.guitarsongs.core.bundle.DataBundle;
import ru.garrimex.guitarsongs.core.Account;
import ru.garrimex.guitarsongs.core.Host;
import ru.garrimex.io.FileContent;

/**
 * Operations take their inputs directly; Host and ResultCallback are passed per call and not
 * stored by the interface.
 */
public interface GoogleSdkService {

    boolean isReady();

    Account getAccount();

    void connect(Host host);

    interface ResultCallback {
        void onComplete(boolean success);
    }

    /**
     * The outcome arrives through callback.onComplete, not a return value.
     */
    void requestPage(Host host, int projectionStart, ResultCallback callback);

    /**
     * Returns a raw List, so the compiler does not check the element type and callers must cast
     * each entry.
     */
    List listFiles(String folderName);

    DriveEntry openFile(String fileName, FileContent contents);

    FileContent readFile(DriveEntry file);

    void deleteFile(DriveEntry driveItem);

    void saveFile(Host host, DataBundle bundle);

}
