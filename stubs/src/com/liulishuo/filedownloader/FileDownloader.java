// Stand-in for FileDownloader's FileDownloader, written for this project: only the set-up chain the
// app calls (setupOnApplicationOnCreate(app).connectionCreator(creator)[.commit()]). The app starts
// no download through this library, so only the chosen connection creator is kept.
package com.liulishuo.filedownloader;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class FileDownloader {

    private static Context context;
    private static FileDownloadHelper.ConnectionCreator connectionCreator;

    public static InitCustomMaker setupOnApplicationOnCreate(Application application) {
        context = application.getApplicationContext();
        return new InitCustomMaker();
    }

    public static Context getContext() {
        return context;
    }

    /** The creator set at start-up, or null when none was given. */
    public static FileDownloadHelper.ConnectionCreator getConnectionCreator() {
        return connectionCreator;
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
