/*
 * Static helpers that write the values of the trusted_hosts component into trusted.txt, one per
 * line, and run set_iptables.sh with that file's full path as its only argument. Both methods
 * synchronize on the RunIpScript class object, so a file rewrite never overlaps another rewrite or
 * a script run. runIpScript calls generateIpFile before running the script, so the script is given
 * the freshly written list.
 */
package cgn.capregister.utils;

import cgn.csta.configdbclient.ConfigDBClientImpl;
import cgn.csta.configdbclient.ConfigDBClientInterface;
import cgn.csta.configdbclient.entity.Component;
import cgn.csta.configdbclient.entity.Configuration;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class RunIpScript {


    private static final Logger logger = Logger.getLogger(RunIpScript.class);

    private final static String IP_TABLE_SCRIPT_NAME = "set_iptables.sh";
    private final static String IP_TABLE_SCRIPT_PATH = "/opt/examplecorp/CSTA/bin/";
    private final static String IP_TABLE_FILE_PATH = "/opt/examplecorp/CSTA/config/";
    private final static String IP_TABLE_FILE_NAME = "trusted.txt";


    public static void runIpScript() {
        // generateIpFile releases the class lock before the script block takes it again. The
        // script runs even when the file could not be written, using whatever file is present.
        generateIpFile();
        synchronized (RunIpScript.class) {
            //run ip script to change iptables

            ScriptRunner srunner = null;
            try {
                srunner = new ScriptRunner();
                // Runtime.exec splits this string on whitespace, so neither path may contain
                // spaces.
                String command = IP_TABLE_SCRIPT_PATH + IP_TABLE_SCRIPT_NAME + " " + IP_TABLE_FILE_PATH
                    + IP_TABLE_FILE_NAME;
                logger.info("Running command: " + command);
                int result = srunner.runMe(command);
                logger.info("Command finished. Exit code: " + result);
            } catch (ScriptRunner.ScriptRunnerException sre) {
                sre.printStackTrace();
                logger.error("Error while executing script.", sre);
            }
        }
    }

    public static void generateIpFile() {
        synchronized (RunIpScript.class) {

            ConfigDBClientInterface client = ConfigDBClientImpl.getInstance();
            Component component = null;
            try {
                component = client.getComponentByTypeNameAndName("trusted_hosts", "redirect");
            } catch (ConfigDBException cbde) {
                cbde.printStackTrace();
                logger.error("ConfigDB error.", cbde);
            }

            // A database error also leaves component null, so both failures end here without
            // touching the existing file.
            if (component == null) {
                logger.error("Could not find trusted_hosts, redirect component");
                return;
            }
            //generate trusted.txt file

            File file = new File(IP_TABLE_FILE_PATH + IP_TABLE_FILE_NAME);
            FileWriter fwriter = null;
            try {

                if (file.exists()) {
                    // createNewFile returns false while the file still exists, so a failed delete
                    // ends the method and leaves the old file in place.
                    file.delete();
                }

                if (!file.createNewFile()) {
                    logger.error("Could not create " + IP_TABLE_FILE_NAME + " file.");
                    return;
                }

                fwriter = new FileWriter(file);
                // Each value is written as stored, followed by a newline; a component with no
                // configurations yields an empty file.
                for (Configuration config : component.getConfigurations(true)) {
                    fwriter.write(config.getValue() + "\n");
                }

                logger.info("File " + IP_TABLE_FILE_NAME + " created.");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                logger.error("Error while creating " + IP_TABLE_FILE_NAME + " file.", ioe);
            } finally {
                try {
                    if (fwriter != null) {
                        // Flushing in finally keeps the lines already written even when a later
                        // write threw.
                        fwriter.flush();
                        fwriter.close();
                    }
                } catch (Exception ioex) {
                    ioex.printStackTrace();
                    logger.error("Error while releasing resources for " + IP_TABLE_FILE_NAME + " file.", ioex);
                }
            }
        }
    }
}
