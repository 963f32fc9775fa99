/*
 * Checks that a GET on GenerateAddressesToFile rewrites trusted.txt from the trusted-host
 * addresses in the ConfigDB store. ServiceTestSupport.start runs first: it points configdb.file at
 * the temporary folder and runs the listeners, and then the store is rewritten with two addresses.
 */
package cgn.capregister.servlet;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GenerateAddressesToFile.
 */
public class GenerateAddressesToFileTest {

    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getWritesTrustedTxtFromTheStore() throws Exception {
        ServiceTestSupport.start(folder);
        ServiceTestSupport.writeStore("trusted_hosts.redirect=", "trusted_hosts.redirect.address_0=127.0.0.4",
            "trusted_hosts.redirect.address_1=127.0.0.5");
        ServiceTestSupport.call(new GenerateAddressesToFile(), "GET", "127.0.0.3", null);
        // readConfigFile returns a set of lines, so the order of addresses in trusted.txt is not
        // checked.
        assertEquals(new HashSet<String>(Arrays.asList("127.0.0.4", "127.0.0.5")),
            ServiceTestSupport.readConfigFile("trusted.txt"));
    }
}
