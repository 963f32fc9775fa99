/*
 * Servlet that returns the RSA public key generated at startup by InitLoader, as Base64 of its
 * standard encoded form (X.509 SubjectPublicKeyInfo for RSA), for GET and POST alike. The printed
 * value is the key whose ciphertext RegisterCapIp can decrypt with the matching private key.
 */
package cgn.capregister.servlet;

import cgn.capregister.src.InitLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.PublicKey;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Servlet implementation class RequestPublicKey
 */
public class RequestPublicKey extends HttpServlet {
    /**
     * Serial UID version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log4j logger
     */
    private static final Logger logger = Logger.getLogger(RequestPublicKey.class);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
        PrintWriter out = response.getWriter();

        PublicKey pubk = InitLoader.getInstance().getPubk();

        // The key pair is created anew on every application start, so a key fetched before a
        // restart no longer matches the private key RegisterCapIp uses.
        byte[] publicKeyBytes = pubk.getEncoded();
        String encodedPublicKey = Base64.encodeBase64String(publicKeyBytes);

        logger.info("Encoded public key: " + encodedPublicKey);

        out.print(encodedPublicKey);
        out.flush();
        out.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
        doGet(request, response);
    }

}
