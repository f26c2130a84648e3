/*
 * Runs a Tomcat profile end to end from a file: repository under target. It checks that two
 * webapps serve pages, that Confluence sees its data source and its system properties, and that
 * the home directory exists. It then checks that both ports were listening before stop() and that
 * HTTP no longer accepts connections afterwards.
 */
package com.atlassian.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.util.DebugDownloadListener;
import com.atlassian.manager.util.URLDownloader;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class TomcatProfileRunnerTest
{
    @Test
    public void servesEachWebappWithItsDatabaseUntilStopped() throws Exception
    {
        String target = new File("target").getAbsolutePath();
        File home = new File(target, "test-home");
        // Deleting the home first means the isDirectory check later proves start() created it.
        FileUtils.deleteDirectory(home);
        int httpPort = freePort();
        int ajpPort = freePort();
        // The listener is static, so it stays registered for every later download in this JVM.
        URLDownloader.addStaticListener(new DebugDownloadListener());
        Profile p = new Profile("tomcat");
        p.setPropertyString("work.dir", target + "/test-work");
        // The wars must already be in target/repo as bamboo-2.3.1.war and confluence-2.9.2.war,
        // the names start() builds from the version properties.
        p.setPropertyString("repository.url", "file:" + target + "/repo");
        p.setPropertyString("http.port", String.valueOf(httpPort));
        p.setPropertyString("ajp.port", String.valueOf(ajpPort));
        p.setPropertyString("bamboo.version", "2.3.1");
        p.setPropertyString("confluence.version", "2.9.2");
        p.setPropertyString("confluence.home", home.getPath());
        p.setPropertyString("confluence.db.driver", "org.postgresql.Driver");
        p.setPropertyString("confluence.db.url", "jdbc:postgresql://localhost/confluence");
        p.setPropertyString("confluence.db.user", "confluence");
        // No suffix matches db.type, so it reaches the webapp only as a system property, which the
        // page text checks.
        p.setPropertyString("confluence.db.type", "postgres");

        TomcatProfileRunner runner = new TomcatProfileRunner(p);
        runner.start();
        try
        {
            assertTrue(get(httpPort, "/bamboo/").contains("at /bamboo: 1 + ... + 10 = 55"));
            String confluence = get(httpPort, "/confluence/");
            // Passing the page as the message shows its full text when the check fails.
            assertTrue(confluence, confluence.contains("confluence@confluence"));
            assertTrue(confluence, confluence.contains("home " + home.getPath() + ", database type postgres"));
            assertTrue(home.isDirectory());
            // A plain socket connect is enough to prove the AJP connector is listening.
            new Socket("localhost", ajpPort).close();
        }
        finally
        {
            // stop() runs in finally so that a failed check does not leave the container holding
            // the ports.
            runner.stop();
        }
        try
        {
            // After stop() a connect must be refused; ConnectException is the expected way out.
            new Socket("localhost", httpPort).close();
            fail("HTTP port still open after stop()");
        }
        catch (ConnectException expected)
        {
        }
    }

    private static String get(int port, String path) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        return IOUtils.toString(connection.getInputStream(), "UTF-8");
    }

    /**
     * Binding port 0 lets the system choose an unused port, which is read back and released for
     * the container to take.
     */
    private static int freePort() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
