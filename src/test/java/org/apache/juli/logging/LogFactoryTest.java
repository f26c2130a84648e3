/*
 * Checks that a juli Log obtained from LogFactory writes through log4j and obeys the log4j
 * logger's level.
 */
package org.apache.juli.logging;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogFactoryTest
{
    @Test
    public void logsThroughLog4jAtItsLevel()
    {
        StringWriter out = new StringWriter();
        Logger logger = Logger.getLogger("juli.test");
        // The "%p %m%n" pattern prints only level and message, so the output can be compared
        // exactly.
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        logger.setLevel(Level.INFO);
        Log log = LogFactory.getLog("juli.test");

        log.info("started");
        // DEBUG is below the INFO level set on the logger, so this line must not appear.
        log.debug("dropped");
        // A null message is expected to print as the word "null".
        log.info(null);

        assertEquals("INFO started\nINFO null\n", out.toString());
    }
}
