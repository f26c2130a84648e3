package org.apache.juli.logging;

/**
 * Takes the place of the juli jar's LogFactory, since the project's classes come first on the
 * classpath, so that Tomcat's own logging goes to log4j through DirectLog4jLog.
 */
public class LogFactory
{
    public static Log getLog(Class<?> clazz)
    {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name)
    {
        return DirectLog4jLog.getInstance(name);
    }

    /**
     * The class loader is ignored; every call goes to DirectLog4jLog.release().
     */
    public static void release(ClassLoader classLoader)
    {
        DirectLog4jLog.release();
    }
}
