/*
 * Adapts Tomcat's JULI Log interface to log4j by forwarding each call to the log4j Logger of the
 * same name. Every level check and log call maps one JULI level to the matching log4j Level
 * through two private helpers. getInstance creates a new adapter on each call, but
 * Logger.getLogger returns the same logger for the same name, so adapters with one name share a
 * configuration.
 */
package org.apache.juli.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class DirectLog4jLog implements Log
{
    /**
     * Resolved once in the constructor; every call after that goes through this logger.
     */
    private Logger logger;

    public DirectLog4jLog(String name)
    {
        this.logger = Logger.getLogger(name);
    }

    private boolean isEnabledFor(Level level) {
        return logger.isEnabledFor(level);
    }

    private void log(Level level, Object message, Throwable t) {
        // String.valueOf turns a null message into "null" and any other object into its toString,
        // so log4j always receives a String; t is null for the overloads that take no exception.
        logger.log(level, String.valueOf(message), t);
    }

    public final boolean isErrorEnabled() {
        return isEnabledFor(Level.ERROR);
    }

    public final boolean isWarnEnabled() {
        return isEnabledFor(Level.WARN);
    }

    public final boolean isInfoEnabled() {
        return isEnabledFor(Level.INFO);
    }

    public final boolean isDebugEnabled() {
        return isEnabledFor(Level.DEBUG);
    }

    public final boolean isFatalEnabled() {
        return isEnabledFor(Level.FATAL);
    }

    public final boolean isTraceEnabled() {
        return isEnabledFor(Level.TRACE);
    }

    public final void debug(Object message) {
        log(Level.DEBUG, message, null);
    }

    public final void debug(Object message, Throwable t) {
        log(Level.DEBUG, message, t);
    }

    public final void trace(Object message) {
        log(Level.TRACE, message, null);
    }

    public final void trace(Object message, Throwable t) {
        log(Level.TRACE, message, t);
    }

    public final void info(Object message) {
        log(Level.INFO, message, null);
    }

    public final void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public final void warn(Object message) {
        log(Level.WARN, message, null);
    }

    public final void warn(Object message, Throwable t) {
        log(Level.WARN, message, t);
    }

    public final void error(Object message) {
        log(Level.ERROR, message, null);
    }

    public final void error(Object message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    public final void fatal(Object message) {
        log(Level.FATAL, message, null);
    }

    public final void fatal(Object message, Throwable t) {
        log(Level.FATAL, message, t);
    }

    /**
     * Adapters hold no shared state, so there is nothing here to free.
     */
    static void release() {
    }

    static Log getInstance(String name) {
        return new DirectLog4jLog(name);
    }
}
