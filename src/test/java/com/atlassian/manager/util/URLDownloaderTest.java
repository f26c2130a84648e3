/*
 * Downloads a 20000-byte random file through a file: URL, so no server is needed. It checks that
 * the bytes arrive unchanged, that the last progress event reports the full count and total, and
 * that the finished event comes after it.
 */
package com.atlassian.manager.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class URLDownloaderTest
{
    @Test
    public void tellsStaticListenersAndWritesTheSameBytes() throws Exception
    {
        byte[] bytes = new byte[20000];
        // A fixed seed makes the content the same on each run, and 20000 bytes span more than one
        // 8192-byte buffer.
        new Random(1).nextBytes(bytes);
        File source = new File("target/download-source.bin");
        FileUtils.writeByteArrayToFile(source, bytes);
        final List<String> events = new ArrayList<String>();
        URLDownloader.addStaticListener(new DownloadListener()
        {
            public void progress(URL url, long bytesSoFar, long total)
            {
                events.add(url + " " + bytesSoFar + "/" + total);
            }

            public void finished(URL url)
            {
                events.add(url + " finished");
            }
        });
        URL url = source.toURI().toURL();
        File destination = new File("target/download-destination.bin");

        URLDownloader.download(url, destination);

        assertArrayEquals(bytes, FileUtils.readFileToByteArray(destination));
        // The second-to-last event is the last progress call, whose total comes from the file
        // URL's content length.
        assertEquals(url + " 20000/20000", events.get(events.size() - 2));
        assertEquals(url + " finished", events.get(events.size() - 1));
    }
}
