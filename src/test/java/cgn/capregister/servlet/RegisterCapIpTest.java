package cgn.capregister.servlet;

import static org.junit.Assert.assertEquals;

import cgn.capregister.src.InitLoader;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RegisterCapIp: adding and removing the caller's address.
 */
public class RegisterCapIpTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    private static final String CALLER = "127.0.0.3";

    private static final String KNOWN = "127.0.0.2";

    @BeforeClass
    public static void start() throws Exception {
        ServiceTestSupport.start(folder);
    }

    @Before
    public void storeOneAddress() throws Exception {
        ServiceTestSupport.writeStore("trusted_hosts.redirect=", "trusted_hosts.redirect.address_0=" + KNOWN);
    }

    @Test
    public void addMeThenRemoveMe() throws Exception {
        PublicKey key = InitLoader.getInstance().getPubk();
        Set<String> both = new HashSet<String>(Arrays.asList(KNOWN, CALLER));
        assertEquals("OK", register(key, "Add Me"));
        assertEquals(both, storedAddresses());
        assertEquals(both, ServiceTestSupport.readConfigFile("trusted.txt"));
        assertEquals(new HashSet<String>(Arrays.asList("-A INPUT -s " + KNOWN + " -j ACCEPT",
            "-A INPUT -s " + CALLER + " -j ACCEPT")), ServiceTestSupport.readConfigFile("iptables.rules"));

        assertEquals("OK", register(key, "Remove Me"));
        assertEquals(Collections.singleton(KNOWN), storedAddresses());
        assertEquals(Collections.singleton(KNOWN), ServiceTestSupport.readConfigFile("trusted.txt"));
        assertEquals(Collections.singleton("-A INPUT -s " + KNOWN + " -j ACCEPT"),
            ServiceTestSupport.readConfigFile("iptables.rules"));
    }

    @Test
    public void keywordsInTheStoreReplaceTheDefaultsAndFirstAddressMakesTheComponent() throws Exception {
        ServiceTestSupport.writeStore("keywords.redirect=", "keywords.redirect.AddAddress=Let Me In");
        PublicKey key = InitLoader.getInstance().getPubk();
        assertEquals("OK", register(key, "Add Me"));
        assertEquals(Collections.emptySet(), storedAddresses());
        assertEquals("OK", register(key, "Let Me In"));
        assertEquals(Collections.singleton(CALLER), storedAddresses());
    }

    @Test
    public void missingOrForeignValueAnswersNoOkAndChangesNothing() throws Exception {
        Properties before = ServiceTestSupport.readStore();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        assertEquals("", ServiceTestSupport.call(new RegisterCapIp(), "GET", CALLER, null));
        assertEquals("", register(generator.generateKeyPair().getPublic(), "Add Me"));
        assertEquals(before, ServiceTestSupport.readStore());
    }

    /**
     * Sends a keyword as a caller does: encrypted with the key, Base64 encoded.
     */
    private static String register(final PublicKey key, final String keyword) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String value = Base64.getEncoder().encodeToString(cipher.doFinal(keyword.getBytes()));
        return ServiceTestSupport.call(new RegisterCapIp(), "GET", CALLER, value);
    }

    private static Set<String> storedAddresses() throws Exception {
        Set<String> addresses = new HashSet<String>();
        Properties store = ServiceTestSupport.readStore();
        for (String name : store.stringPropertyNames()) {
            if (name.startsWith("trusted_hosts.redirect.")) {
                addresses.add(store.getProperty(name));
            }
        }
        return addresses;
    }
}
