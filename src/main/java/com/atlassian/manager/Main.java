/*
 * Launches an embedded Tomcat for a profile named "tomcat". It fills the profile with paths under
 * the current directory, product versions and PostgreSQL settings for Confluence. It then hands
 * the profile to TomcatProfileRunner and parks the main thread while the server runs.
 */
package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.util.DebugDownloadListener;
import com.atlassian.manager.util.URLDownloader;

public class Main
{
    public static void main(String[] args) throws Exception
    {
        // Registered first, as a static listener, so it is in place before the profile or runner
        // starts any download.
        URLDownloader.addStaticListener(new DebugDownloadListener());
        Profile p = new Profile("tomcat");

        p.setPropertyString("work.dir", System.getProperty("user.dir") + "/target/work");
        // System.getProperty returns null when no repository.url system property is given, so this
        // entry may be null.
        p.setPropertyString("repository.url", System.getProperty("repository.url"));
        p.setPropertyString("bamboo.version", "2.3.1");
        p.setPropertyString("confluence.version", "2.9.2");
        p.setPropertyString("confluence.home", System.getProperty("user.dir") + "/target/home");

        p.setPropertyString("confluence.db.driver", "org.postgresql.Driver");
        p.setPropertyString("confluence.db.url", "jdbc:postgresql://localhost/confluence");
        p.setPropertyString("confluence.db.user", "confluence");
        p.setPropertyString("confluence.db.type", "postgres");

        if (p.getPropertyString("work.dir") == null)
        {
            throw new RuntimeException("You must set the work.dir property");
        }

        TomcatProfileRunner tm = new TomcatProfileRunner(p);
        tm.start();

        // A thread joining itself waits until it is interrupted, which keeps the JVM and the
        // Tomcat threads running.
        Thread.currentThread().join();
        tm.stop();
    }

}
