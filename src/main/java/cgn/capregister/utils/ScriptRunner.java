package cgn.capregister.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * ScriptRunner is capable of running a script, retrieving all output
 * 
 */
public class ScriptRunner {

    /**
     * ScriptRunnerException
     */
    public class ScriptRunnerException extends Exception {

        /**
         * Serial UID version
         */
        private static final long serialVersionUID = -1256739765718538196L;

        /**
         * {@inheritDoc}
         */
        public ScriptRunnerException() {
            super();
        }

        /**
         * {@inheritDoc}
         * 
         */
        public ScriptRunnerException(final String message, final Throwable cause) {
            super(message, cause);
        }

        /**
         * {@inheritDoc}
         * 
         */
        public ScriptRunnerException(final String message) {
            super(message);
        }

        /**
         * {@inheritDoc}
         * 
         */
        public ScriptRunnerException(final Throwable cause) {
            super(cause);
        }
    }


    /**
     * Runs a script
     * 
     * @param fullName
     *            Full name of script
     * @return int Exit code of script
     * @throws ScriptRunnerException
     *             If there is a problem
     */
    public int runMe(final String fullName) throws ScriptRunnerException {

        // The return
        int retVal = 0;

        // Get the current runtime
        Runtime rt = Runtime.getRuntime();
        try {

            // Get a process object
            Process shell = rt.exec(fullName);

            if ((shell.getErrorStream() == null) || (shell.getInputStream() == null)) {
                throw new ScriptRunnerException("Null streams !");
            }

            // Consume both streams so the process does not block
            StreamGobbler errorGobbler = new StreamGobbler(shell.getErrorStream(), "ERROR");
            StreamGobbler outputGobbler = new StreamGobbler(shell.getInputStream(), "OUTPUT");

            errorGobbler.start();
            outputGobbler.start();

            // Wait for the process to finish
            retVal = shell.waitFor();

            return retVal;

        } catch (Exception e) {
            throw new ScriptRunnerException("Failed to execute command.", e);
        }
    }

    /**
     * Gobbles all text lines from a stream
     */
    class StreamGobbler extends Thread {

        /**
         * InputStream to use
         */
        InputStream is;

        /**
         * Type of Stream e.g. "ERROR" or "OUTPUT"
         */
        String type;

        /**
         * {@inheritDoc}
         * 
         * @param is
         *            Stream to consume
         * @param type
         *            Type of stream
         */
        public StreamGobbler(final InputStream is, final String type) {
            this.is = is;
            this.type = type;
        }

        /**
         * {@inheritDoc}
         */
        public void run() {

            try {

                // Read the stream
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String line = br.readLine();

                // Discard lines until end of stream
                while (line != null) {
                    line = br.readLine();
                }
                br.close();

            } catch (IOException ioe) {

                ioe.printStackTrace();

            }
        }
    }
}
