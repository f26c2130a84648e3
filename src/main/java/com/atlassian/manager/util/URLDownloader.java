/*
 * Copies a URL's content to a file in 8 KB chunks. Each listener in one process-wide list hears of
 * each chunk written, and then hears once that the download has finished.
 */
package com.atlassian.manager.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a URL to a file, telling every static listener how it goes.
 */
public class URLDownloader
{
    /**
     * Listeners are static, so they hear of every download in the JVM and are never removed. A
     * copy-on-write list lets a listener be added while another thread loops over it.
     */
    private static final List<DownloadListener> staticListeners = new CopyOnWriteArrayList<DownloadListener>();

    public static void addStaticListener(DownloadListener listener)
    {
        staticListeners.add(listener);
    }

    public static void download(URL url, File destination) throws IOException
    {
        URLConnection connection = url.openConnection();
        // getContentLength gives -1 when the length is unknown, and that value reaches listeners
        // unchanged.
        long total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = FileUtils.openOutputStream(destination);
        try
        {
            byte[] buffer = new byte[8192];
            long bytesSoFar = 0;
            int read;
            // A 20000-byte file whose reads fill the buffer gives progress at 8192, 16384 and
            // 20000 bytes; shorter reads give more events.
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
                bytesSoFar += read;
                for (DownloadListener listener : staticListeners)
                {
                    listener.progress(url, bytesSoFar, total);
                }
            }
        }
        finally
        {
            in.close();
            out.close();
        }
        // Runs only after both streams are closed and only if nothing threw, so a failed download
        // gets no finished event.
        for (DownloadListener listener : staticListeners)
        {
            listener.finished(url);
        }
    }
}
