package cgn.capregister.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cgn.capregister.src.InitLoader;
import cgn.capregister.utils.Log4jInit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.rules.TemporaryFolder;

/**
 * Starts the service as web.xml joins it, on a temporary ConfigDB store, and calls its servlets as the container
 * would.
 */
final class ServiceTestSupport {

    /**
     * Folder of trusted.txt, made by stubs/install.sh
     */
    static final File CONFIG_FOLDER = new File("/opt/examplecorp/CSTA/config");

    private static File store;

    private ServiceTestSupport() {
    }

    /**
     * Writes the store, then runs the listeners.
     */
    static void start(final TemporaryFolder folder, final String... storeLines) throws IOException {
        store = new File(folder.getRoot(), "configdb.properties");
        System.setProperty("configdb.file", store.getPath());
        writeStore(storeLines);
        new Log4jInit().contextInitialized(null);
        InitLoader.getInstance().contextInitialized(null);
    }

    /**
     * Replaces the store's content.
     */
    static void writeStore(final String... lines) throws IOException {
        Files.write(store.toPath(), Arrays.asList(lines));
    }

    /**
     * @return the store's content
     */
    static Properties readStore() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(store)) {
            properties.load(reader);
        }
        return properties;
    }

    /**
     * @return the lines of a file in the config folder
     */
    static Set<String> readConfigFile(final String name) throws IOException {
        return new HashSet<String>(Files.readAllLines(new File(CONFIG_FOLDER, name).toPath()));
    }

    /**
     * Calls a servlet.
     * 
     * @return the response's body
     */
    static String call(final HttpServlet servlet, final String method, final String remoteAddr, final String value)
        throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn(method);
        when(request.getRemoteAddr()).thenReturn(remoteAddr);
        when(request.getParameter("value")).thenReturn(value);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        servlet.service(request, response);
        return body.toString();
    }
}
