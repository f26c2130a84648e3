/*
 * Writes one line per progress chunk and one per finished download, and does so for every download
 * once it is registered with URLDownloader.
 */
package com.atlassian.manager.util;

import java.net.URL;

/**
 * Prints every download event to standard output.
 */
public class DebugDownloadListener implements DownloadListener
{
    public void progress(URL url, long bytesSoFar, long total)
    {
        System.out.println("downloading " + url + ": " + bytesSoFar + " of " + total + " bytes");
    }

    public void finished(URL url)
    {
        System.out.println("downloaded " + url);
    }
}
