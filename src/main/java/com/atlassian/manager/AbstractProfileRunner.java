/*
 * Starts and stops a profile's container as a fixed sequence of subclass hooks. start() walks the
 * profile's properties in their stored order and acts on each by its key's suffix: ".version" keys
 * name a webapp whose war is downloaded from repository.url, unpacked under the work directory and
 * deployed, ".db.url" keys give a pooled data source bound under JNDI, and ".home" keys give
 * directories to create. Every property is then set as a system property. Subclasses provide the
 * container itself and must have a context ready before bindToContext is called.
 */
package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;
import com.atlassian.manager.util.URLDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.io.FileUtils;

/**
 * Runs a profile in a container: downloads each webapp named by a <name>.version property,
 * unpacks and deploys it, binds its database and starts the container.
 */
public abstract class AbstractProfileRunner
{
    /**
     * The profile is shared with containerSettings, which reads the container's ports from the
     * same properties.
     */
    protected final Profile profile;
    protected final ContainerSettings containerSettings;

    protected AbstractProfileRunner(Profile profile)
    {
        this.profile = profile;
        this.containerSettings = new ContainerSettings(profile);
    }

    public abstract void createContext();

    public abstract void createContainer();

    public abstract void beforeDeploy();

    public abstract void deployWar(File webappDir, String context, File war);

    public abstract void afterDeploy();

    public abstract void stopContainer();

    protected abstract void bindToContext(String jndiName, Object value);

    /**
     * The hooks run in a fixed order: the context and the container exist before any war is
     * deployed or data source bound, and afterDeploy runs only once every property has been
     * handled.
     */
    public void start() throws IOException
    {
        createContext();
        createContainer();
        beforeDeploy();
        // An exception from a download, an unpack or a hook stops the loop, so afterDeploy is not
        // reached.
        for (Map.Entry<String, String> property : profile.getProperties().entrySet())
        {
            String key = property.getKey();
            if (key.endsWith(".version"))
            {
                // For "bamboo.version" = "2.3.1", name is "bamboo", the war is
                // workDir/bamboo-2.3.1.war fetched from repository.url + "/bamboo-2.3.1.war", it
                // is unpacked to workDir/webapps/bamboo and deployed with the context "bamboo".
                String name = key.substring(0, key.length() - ".version".length());
                File war = new File(profile.getWorkDir(), name + "-" + property.getValue() + ".war");
                URLDownloader.download(new URL(profile.getPropertyString("repository.url") + "/" + war.getName()), war);
                File webappDir = new File(profile.getWorkDir() + "/webapps/" + name);
                unpack(war, webappDir);
                deployWar(webappDir, name, war);
            }
            else if (key.endsWith(".db.url"))
            {
                // For "confluence.db.url", name is "confluence": the driver and user come from
                // confluence.db.driver and confluence.db.user, and the source is bound as
                // java:comp/env/jdbc/confluence.
                String name = key.substring(0, key.length() - ".db.url".length());
                BasicDataSource dataSource = new BasicDataSource();
                dataSource.setDriverClassName(profile.getPropertyString(name + ".db.driver"));
                dataSource.setUrl(property.getValue());
                dataSource.setUsername(profile.getPropertyString(name + ".db.user"));
                bindToContext("java:comp/env/jdbc/" + name, dataSource);
            }
            else if (key.endsWith(".home"))
            {
                // Keys that match none of the three suffixes, such as "confluence.db.driver", are
                // only set as system properties.
                new File(property.getValue()).mkdirs();
            }
            // The webapps read their settings as system properties.
            System.setProperty(key, property.getValue());
        }
        afterDeploy();
    }

    public void stop()
    {
        stopContainer();
    }

    /**
     * Writes only file entries; FileUtils creates each file's parent directories as it goes, so an
     * empty directory in the war is not recreated.
     */
    private void unpack(File war, File webappDir) throws IOException
    {
        ZipFile zip = new ZipFile(war);
        try
        {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory())
                {
                    InputStream in = zip.getInputStream(entry);
                    FileUtils.copyInputStreamToFile(in, new File(webappDir, entry.getName()));
                }
            }
        }
        finally
        {
            zip.close();
        }
    }
}
