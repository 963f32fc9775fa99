/*
 * Drives RegisterCapIp through ServiceTestSupport with RSA-encrypted, Base64-encoded keywords,
 * then checks the ConfigDB store, trusted.txt and iptables.rules. The service starts once for the
 * class on a temporary store, and every test begins from a store holding KNOWN under the
 * trusted_hosts.redirect component. register and encrypt build the request value as a caller does,
 * and storedAddresses gathers every value kept under that component.
 */
package cgn.capregister.servlet;

import static org.junit.Assert.assertEquals;

import cgn.capregister.src.InitLoader;

import java.io.File;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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
        // The bare "trusted_hosts.redirect=" line marks the component; without it the store has no
        // such component. Rewriting the store before each test stops one test's additions from
        // leaking into the next.
        ServiceTestSupport.writeStore("trusted_hosts.redirect=", "trusted_hosts.redirect.address_0=" + KNOWN);
    }

    @Test
    public void addMeThenRemoveMe() throws Exception {
        PublicKey key = InitLoader.getInstance().getPubk();
        Set<String> both = new HashSet<String>(Arrays.asList(KNOWN, CALLER));
        // Success answers "OK", and the failures in the last test answer an empty body.
        assertEquals("OK", register(key, "Add Me"));
        assertEquals(both, storedAddresses());
        assertEquals(both, ServiceTestSupport.readConfigFile("trusted.txt"));
        // Each stored address becomes one ACCEPT rule, and the rules are compared as a set, so
        // their order is not checked.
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
        // The store now holds only a keywords.redirect component and no trusted_hosts.redirect
        // marker. "Add Me" still answers "OK" but stores nothing, while "Let Me In" stores the
        // caller as the only address.
        ServiceTestSupport.writeStore("keywords.redirect=", "keywords.redirect.AddAddress=Let Me In");
        PublicKey key = InitLoader.getInstance().getPubk();
        assertEquals("OK", register(key, "Add Me"));
        assertEquals(Collections.emptySet(), storedAddresses());
        assertEquals("OK", register(key, "Let Me In"));
        assertEquals(Collections.singleton(CALLER), storedAddresses());
    }

    @Test
    public void concurrentAddsKeepEveryAddress() throws Exception {
        RegisterCapIp servlet = new RegisterCapIp();
        // One encrypted value serves all 64 calls, because only the caller's address differs
        // between them.
        String value = encrypt(InitLoader.getInstance().getPubk(), "Add Me");
        Set<String> expected = new HashSet<String>(Collections.singleton(KNOWN));
        List<Future<String>> answers = new ArrayList<Future<String>>();
        ExecutorService pool = Executors.newFixedThreadPool(16);
        for (int i = 0; i < 64; i++) {
            String caller = "127.0.1." + i;
            expected.add(caller);
            answers.add(pool.submit(() -> ServiceTestSupport.call(servlet, "GET", caller, value)));
        }
        // get() waits for each call and rethrows its failure, so the store check below runs only
        // after every call has finished.
        for (Future<String> answer : answers) {
            assertEquals("OK", answer.get());
        }
        pool.shutdown();
        assertEquals(expected, storedAddresses());
    }

    @Test
    public void missingOrForeignValueOrUnwritableStoreAnswersNoOk() throws Exception {
        Properties before = ServiceTestSupport.readStore();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh key that the service doesn't hold, so a value encrypted with it must be refused.
        generator.initialize(512);
        assertEquals("", ServiceTestSupport.call(new RegisterCapIp(), "GET", CALLER, null));
        assertEquals("", register(generator.generateKeyPair().getPublic(), "Add Me"));
        // Neither refused call changed the store.
        assertEquals(before, ServiceTestSupport.readStore());

        String storeFile = System.getProperty("configdb.file");
        // A store file whose folder doesn't exist reads as an empty store, but writing it fails,
        // so the add must answer empty.
        System.setProperty("configdb.file", new File(folder.getRoot(), "missing/configdb.properties").getPath());
        try {
            assertEquals("", register(InitLoader.getInstance().getPubk(), "Add Me"));
        } finally {
            // The property is restored in finally because later tests share the started service
            // and its temporary store.
            System.setProperty("configdb.file", storeFile);
        }
    }

    /**
     * Sends a keyword as a caller does: encrypted with the key, Base64 encoded.
     */
    private static String register(final PublicKey key, final String keyword) throws Exception {
        return ServiceTestSupport.call(new RegisterCapIp(), "GET", CALLER, encrypt(key, keyword));
    }

    private static String encrypt(final PublicKey key, final String keyword) throws Exception {
        // PKCS#1 padding with a 2048-bit key allows up to 245 bytes of plaintext, well above these
        // keywords.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(keyword.getBytes()));
    }

    private static Set<String> storedAddresses() throws Exception {
        Set<String> addresses = new HashSet<String>();
        Properties store = ServiceTestSupport.readStore();
        for (String name : store.stringPropertyNames()) {
            // The component's configurations sit under this prefix, and the bare marker key has no
            // trailing dot, so it is skipped.
            if (name.startsWith("trusted_hosts.redirect.")) {
                addresses.add(store.getProperty(name));
            }
        }
        return addresses;
    }
}
