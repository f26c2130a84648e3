package com.atlassian.manager.util;

import java.net.URL;

/**
 * Hears of a download as it goes and when it ends.
 */
public interface DownloadListener
{
    /**
     * @param total the length the server gave, or -1 where it gave none
     */
    void progress(URL url, long bytesSoFar, long total);

    /**
     * Not called when the download throws.
     */
    void finished(URL url);
}
