/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j from "<applicationName>.log4j.properties" in the folder of the ConfigDB store file.
 */
public final class Log4jLoader {

    /**
     * Name of the application
     */
    private final String applicationName;

    private Log4jLoader(final String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * @param applicationName
     *            name of the application
     * @return a loader for that application
     */
    public static Log4jLoader getInstance(final String applicationName) {
        return new Log4jLoader(applicationName);
    }

    /**
     * Configures log4j from the application's properties file.
     */
    public void loadLog4jProperties() {
        File storeFolder = ConfigDBClientImpl.getStoreFile().getParentFile();
        PropertyConfigurator.configure(new File(storeFolder, applicationName + ".log4j.properties").getPath());
    }
}
