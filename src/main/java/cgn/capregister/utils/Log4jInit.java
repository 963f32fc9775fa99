/*
 * Servlet context listener that loads the log4j settings for the CAPregister name through
 * Log4jLoader at startup, then logs that logging and the application have started.
 */
package cgn.capregister.utils;

import cgn.csta.configdbclient.Log4jLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 * LOG4J init.
 * 
 * 
 */
public class Log4jInit implements ServletContextListener {

    /**
     * Logger
     */
    private static Logger logger;

    /** {@inheritDoc} */
    public void contextDestroyed(final ServletContextEvent arg0) {
    }

    /** {@inheritDoc} */
    public void contextInitialized(final ServletContextEvent arg0) {
        Log4jLoader.getInstance("CAPregister").loadLog4jProperties();
        logger = Logger.getLogger(Log4jInit.class);
        logger.info("log4j initialized.");
        logger.info("CAPregister started.");
    }

}
