package com.atlassian.manager;

import com.atlassian.manager.profile.Profile;

/**
 * The container's ports, read from the profile's http.port and ajp.port with Tomcat's usual
 * defaults where they are unset.
 */
public class ContainerSettings
{
    private final Profile profile;

    public ContainerSettings(Profile profile)
    {
        this.profile = profile;
    }

    public int getHttpPort()
    {
        return getPort("http.port", 8080);
    }

    public int getAjpPort()
    {
        return getPort("ajp.port", 8009);
    }

    /**
     * An unset key gives the default; a set value that is not a number throws
     * NumberFormatException.
     */
    private int getPort(String key, int defaultPort)
    {
        String port = profile.getPropertyString(key);
        return port == null ? defaultPort : Integer.parseInt(port);
    }
}
