/*
 * Sets only ajp.port, so each key falls back on its own: HTTP takes the default 8080, while AJP
 * parses the given 9009.
 */
package com.atlassian.manager;

import static org.junit.Assert.assertEquals;

import com.atlassian.manager.profile.Profile;

import org.junit.Test;

public class ContainerSettingsTest
{
    @Test
    public void portsFallBackToTomcatsDefaultsWhereUnset()
    {
        Profile p = new Profile("tomcat");
        p.setPropertyString("ajp.port", "9009");
        ContainerSettings settings = new ContainerSettings(p);
        assertEquals(8080, settings.getHttpPort());
        assertEquals(9009, settings.getAjpPort());
    }
}
