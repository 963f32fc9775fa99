/*
 * Servlet context listener that, at startup, generates a 2048-bit RSA key pair through the Bouncy
 * Castle provider and then calls RunIpScript.runIpScript. It also acts as a singleton: the
 * instance the container creates registers itself as _instance, and servlets reach the keys
 * through getInstance.
 */
package cgn.capregister.src;

import cgn.capregister.utils.RunIpScript;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class InitLoader implements ServletContextListener {
    private String add = null;
    private String remove = null;
    private String keyword = null;
    private PrivateKey prvk = null;
    private PublicKey pubk = null;

    public PrivateKey getPrvk() {
        return prvk;
    }

    public void setPrvk(PrivateKey prvk) {
        this.prvk = prvk;
    }

    public PublicKey getPubk() {
        return pubk;
    }

    public void setPubk(PublicKey pubk) {
        this.pubk = pubk;
    }

    public String getAdd() {
        return add;
    }

    public String getRemove() {
        return remove;
    }

    public String getKeyword() {
        return keyword;
    }


    /**
     * Shared instance read by the servlets. contextInitialized stores the listener here unless
     * getInstance already created an instance.
     */
    private static InitLoader _instance = null;

    public static InitLoader getInstance() {
        if (_instance == null) {
            _instance = new InitLoader();
        }
        return _instance;

    }

    /** {@inheritDoc} */
    public void contextDestroyed(ServletContextEvent arg0) {
    }

    /** {@inheritDoc} */
    public void contextInitialized(ServletContextEvent arg0) {
        if (_instance == null) {
            _instance = this;
        }
        generateKeys();
        // Runs after key generation; it rewrites the address file from the stored configuration
        // and runs the script, so each start reapplies the stored list.
        RunIpScript.runIpScript();
    }

    private void generateKeys() {

        // Registering the provider lets the "BC" name resolve here and in the Cipher lookup in
        // RegisterCapIp.
        Security.addProvider(new BouncyCastleProvider());
        try {

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
            kpg.initialize(2048);
            KeyPair kp = kpg.generateKeyPair();
            pubk = kp.getPublic();
            prvk = kp.getPrivate();
        } catch (NoSuchAlgorithmException e) {
            // On either failure the keys stay null and only the message is printed.
            System.out.println(e.getMessage());
        } catch (NoSuchProviderException e) {
            System.out.println(e.getMessage());
        }
    }

}
