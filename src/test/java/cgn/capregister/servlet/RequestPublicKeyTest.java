/*
 * Starts the service on a store with one trusted address and checks that the start alone writes
 * trusted.txt and iptables.rules from it. It then checks that RequestPublicKey returns the public
 * key as Base64 of its X.509 encoding.
 */
package cgn.capregister.servlet;

import static org.junit.Assert.assertEquals;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start and RequestPublicKey.
 */
public class RequestPublicKeyTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startWritesTrustedHostsAndHandsOutTheKey() throws Exception {
        ServiceTestSupport.start(folder, "trusted_hosts.redirect=", "trusted_hosts.redirect.address_0=127.0.0.2");
        assertEquals(Collections.singleton("127.0.0.2"), ServiceTestSupport.readConfigFile("trusted.txt"));
        assertEquals(Collections.singleton("-A INPUT -s 127.0.0.2 -j ACCEPT"),
            ServiceTestSupport.readConfigFile("iptables.rules"));

        String encodedKey = ServiceTestSupport.call(new RequestPublicKey(), "GET", "127.0.0.3", null);
        PublicKey key = KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encodedKey)));
        // The handed-out key is RSA with a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) key).getModulus().bitLength());
        // POST returns the same string as GET, so both methods hand out the one key.
        assertEquals(encodedKey, ServiceTestSupport.call(new RequestPublicKey(), "POST", "127.0.0.3", null));
    }
}
