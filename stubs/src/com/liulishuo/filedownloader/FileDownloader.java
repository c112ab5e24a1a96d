// Stand-in for FileDownloader's FileDownloader, written for this project: only the set-up chain the
// app calls (setupOnApplicationOnCreate(app).connectionCreator(creator)[.commit()]). The app starts
// no download through this library, so the chosen connection creator is only kept.
package com.liulishuo.filedownloader;

import android.app.Application;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class FileDownloader {

    private static FileDownloadHelper.ConnectionCreator connectionCreator;

    /**
     * The application is ignored here, while FileDownloader keeps its context for the downloads it
     * later runs.
     */
    public static InitCustomMaker setupOnApplicationOnCreate(Application application) {
        return new InitCustomMaker();
    }

    /** Options of the set-up chain; each takes effect at once, commit() only ends the chain. */
    public static class InitCustomMaker {

        public InitCustomMaker connectionCreator(FileDownloadHelper.ConnectionCreator creator) {
            connectionCreator = creator;
            return this;
        }

        public void commit() {
        }
    }
}
