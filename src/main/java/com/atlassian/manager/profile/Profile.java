/*
 * Keeps a profile's properties as string key-value pairs in the order they were first set, and
 * reads the work directory from "work.dir".
 */
package com.atlassian.manager.profile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of string properties describing what to run and where.
 */
public class Profile
{
    private final String name;
    /**
     * A LinkedHashMap keeps insertion order, so start() handles properties in the order they were
     * set.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public Profile(String name)
    {
        this.name = name;
    }

    public void setPropertyString(String key, String value)
    {
        properties.put(key, value);
    }

    /**
     * Returns null for an unset key, and ContainerSettings relies on that to choose its default
     * port.
     */
    public String getPropertyString(String key)
    {
        return properties.get(key);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getProperties()
    {
        return properties;
    }

    public String getWorkDir()
    {
        return getPropertyString("work.dir");
    }
}
