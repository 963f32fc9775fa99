/*
 * Servlet whose GET request rewrites the trusted.txt address file from the stored trusted_hosts
 * component by calling RunIpScript.generateIpFile, without running the script, and leaves the
 * response body empty; POST does nothing.
 */
package cgn.capregister.servlet;

import cgn.capregister.utils.RunIpScript;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class GenerateAddressesToFile
 */
public class GenerateAddressesToFile extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(GenerateAddressesToFile.class);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {

        logger.info("Generating trusted.txt started.");
        // This call takes the class-wide RunIpScript lock, so it waits while another file rewrite
        // or script run is in progress.
        RunIpScript.generateIpFile();
        logger.info("Generating trusted.txt finished.");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
    }

}
