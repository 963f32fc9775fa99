/*
 * Servlet that adds or removes the caller's remote IP address in the trusted_hosts configuration
 * map, driven by a Base64, RSA-encrypted value parameter. doGet decrypts the value with the
 * private key held by the InitLoader singleton and reads the add and remove keywords from the
 * keywords map, falling back to built-in defaults. It compares the plaintext to those keywords.
 * When the address set changes, it writes the whole set back to the configuration database and
 * calls RunIpScript.runIpScript. The matching public key is the one RequestPublicKey returns;
 * InitLoader generates both at startup.
 */
package cgn.capregister.servlet;

import cgn.capregister.src.InitLoader;
import cgn.capregister.utils.RunIpScript;
import cgn.config.message.ConfigMsg;
import cgn.csta.configdbclient.ConfigDBClient;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Servlet implementation class RegisterCapIp
 */
public class RegisterCapIp extends HttpServlet {

    /**
     * Serial UID version
     */
    private static final long serialVersionUID = 1L;

    /**
     * Log4j logger
     */
    private static final Logger logger = Logger.getLogger(RegisterCapIp.class);

    /**
     * Set of unique ip addresses.
     */
    private Set<String> addresses = null;

    /**
     * {@inheritDoc}
     * 
     * value shall be encrypted with public key
     * 
     */
    @Override
    protected synchronized void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {

        // The key exists only after InitLoader.contextInitialized has run generateKeys. The method
        // is synchronized, so requests on this servlet instance run one at a time, which also
        // covers the shared addresses field.
        PrivateKey prvk = InitLoader.getInstance().getPrvk();
        String rawParameter = request.getParameter("value");
        PrintWriter out = response.getWriter();

        //decode base64 value
        byte[] rawBytes = Base64.decodeBase64(rawParameter);
        String decryptedString = null;
        // decrypt value with private key
        try {
            // get an RSA cipher object from the BC provider
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");

            // decrypt the text using the private key
            cipher.init(Cipher.DECRYPT_MODE, prvk);
            // With PKCS#1 padding and a 2048-bit key, the input must be one 256-byte block made
            // with the matching public key; anything else ends in one of the catches below.
            byte[] tempBytes = cipher.doFinal(rawBytes);
            // The plaintext bytes are turned into text with the platform default charset before
            // being compared to the keywords.
            decryptedString = new String(tempBytes);
        } catch (InvalidKeyException e) {
            logger.error("Decryption error:", e);
            // Each failure only logs and returns, so the caller gets an empty body without OK.
            return;
        } catch (NoSuchAlgorithmException e) {
            logger.error("Decryption error:", e);
            return;
        } catch (NoSuchPaddingException e) {
            logger.error("Decryption error:", e);
            return;
        } catch (IllegalBlockSizeException e) {
            logger.error("Decryption error:", e);
            return;
        } catch (BadPaddingException e) {
            logger.error("Decryption error:", e);
            return;
        } catch (NoSuchProviderException e) {
            logger.error("Decryption error:", e);
            return;
        } catch (IllegalArgumentException e) {
            logger.error("Decryption error:", e);
            return;
        }

        String removeKeyWord = "Remove Me";
        String addKeyWord = "Add Me";
        boolean isAction = false;

        // A default survives when the keywords map cannot be read or its entry is null or empty.
        // For example, with AddAddress set to X and RemoveAddress absent, X adds and "Remove Me"
        // removes.
        ConfigDBClient clientWords = new ConfigDBClient("redirect");
        try {
            Map<String, String> words = clientWords.readConfigMap("keywords");
            String tempAddWord = words.get("AddAddress");
            String tempRemoveWord = words.get("RemoveAddress");
            if (tempAddWord != null && !tempAddWord.equals("")) {
                addKeyWord = tempAddWord;
            }
            if (tempRemoveWord != null && !tempRemoveWord.equals("")) {
                removeKeyWord = tempRemoveWord;
            }
        } catch (ConfigDBException e1) {
            logger.warn("Keywords not found, using default ones.", e1);
        }

        //read hosts configuration map
        addresses = new HashSet<String>();
        String ip = request.getRemoteAddr();
        ConfigDBClient client = new ConfigDBClient("redirect");
        try {
            // Only the map values are kept; the stored address_N names are discarded and rebuilt
            // when the set is written back.
            addresses.addAll(client.readConfigMap("trusted_hosts").values());
        } catch (ConfigDBException e1) {
            logger.error("Error while reading configDB config map.", e1);
            return;
        }

        // add remote ip if add key word is present in request
        if (decryptedString.equals(addKeyWord) && !addresses.contains(ip)) {
            addresses.add(ip);
            isAction = true;
        }

        // remove remote ip if remove key word is present in request
        if (decryptedString.equals(removeKeyWord) && addresses.contains(ip)) {
            addresses.remove(ip);
            isAction = true;
        }


        //add all addresses to db if change came from request via capregister
        if (isAction) {
            List<ConfigMsg.ConfigurationEntry> configurationEntries = new ArrayList<ConfigMsg.ConfigurationEntry>();
            // Names are rebuilt from zero in HashSet iteration order. Three addresses become
            // address_0 to address_2, and a given address may get a different number on each
            // write.
            int i = 0;
            for (String ipEntry : addresses) {
                configurationEntries.add(ConfigMsg.ConfigurationEntry.newBuilder().setName("address_" + i)
                    .setValue(ipEntry).build());
                i++;
            }

            ConfigMsg.ComponentEntry componentEntry = null;
            boolean found = true;
            try {
                // Any lookup failure is taken to mean the component does not exist yet; it is then
                // created and fetched again before its id is used.
                componentEntry = client.getComponent("trusted_hosts", "redirect");
            } catch (ConfigDBException e1) {
                found = false;
            }
            try {

                if (!found) {
                    client.addComponent("redirect", "trusted_hosts");
                    componentEntry = client.getComponent("trusted_hosts", "redirect");
                }

                // The full rebuilt list is sent in one call under SET_MODE_DELETE, rather than a
                // single added or removed entry.
                client.setConfiguration(configurationEntries, ConfigMsg.SetMode.SET_MODE_DELETE, componentEntry
                    .getIdComponent());

            } catch (ConfigDBException e) {
                e.printStackTrace();
                logger.error("Error while updating the config file", e);
                return;
            }



            // Reached only after the configuration write succeeded, so the regenerated file and
            // script see the new set.
            RunIpScript.runIpScript();
        }

        // OK is also sent when the plaintext matched neither keyword or no change was needed.
        out.print("OK");
        out.flush();
        out.close();
        logger.info("Register of " + ip + " was succesful.");
    }

    /**
     * {@inheritDoc}
     */
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException {
    }

}
