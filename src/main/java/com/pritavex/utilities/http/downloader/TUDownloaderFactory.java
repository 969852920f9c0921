package com.pritavex.utilities.http.downloader;

public final class TUDownloaderFactory {

    private TUDownloaderFactory() {
    }

    public static TUDownloader getATuDownloader() {
        return new TUDownloaderImpl();
    }
}
