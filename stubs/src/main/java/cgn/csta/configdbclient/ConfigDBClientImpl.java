/*
 * Stand-in for the ConfigDB client library, which can't be had here. The ConfigDB server's database is
 * one properties file: "<type>.<name>" marks a component, "<type>.<name>.<configuration>" holds a value.
 */
package cgn.csta.configdbclient;

import cgn.config.message.ConfigMsg;
import cgn.csta.configdbclient.entity.Component;
import cgn.csta.configdbclient.entity.Configuration;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Keeps the ConfigDB in the file named by the system property configdb.file; every call reads it afresh and
 * every change writes it back.
 */
public final class ConfigDBClientImpl implements ConfigDBClientInterface {

    /**
     * The store file when configdb.file is not set
     */
    private static final String DEFAULT_STORE_FILE = "/opt/examplecorp/CSTA/config/configdb.properties";

    /**
     * The one instance
     */
    private static final ConfigDBClientImpl INSTANCE = new ConfigDBClientImpl();

    private ConfigDBClientImpl() {
    }

    /**
     * @return the one instance
     */
    public static ConfigDBClientImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @return the file that holds the store
     */
    static File getStoreFile() {
        return new File(System.getProperty("configdb.file", DEFAULT_STORE_FILE));
    }

    /** {@inheritDoc} */
    public synchronized Component getComponentByTypeNameAndName(final String typeName, final String componentName)
        throws ConfigDBException {
        String id = typeName + "." + componentName;
        Properties store = load();
        if (!store.containsKey(id)) {
            return null;
        }
        List<Configuration> configurations = new ArrayList<Configuration>();
        for (String key : new TreeSet<String>(store.stringPropertyNames())) {
            if (key.startsWith(id + ".")) {
                configurations.add(new Configuration(key.substring(id.length() + 1), store.getProperty(key)));
            }
        }
        return new Component(id, configurations);
    }

    /**
     * Adds a component without configurations.
     */
    synchronized void addComponent(final String typeName, final String componentName) throws ConfigDBException {
        Properties store = load();
        store.setProperty(typeName + "." + componentName, "");
        save(store);
    }

    /**
     * Replaces the configurations of a component by the given ones.
     */
    synchronized void setConfigurations(final String idComponent, final List<ConfigMsg.ConfigurationEntry> entries)
        throws ConfigDBException {
        Properties store = load();
        store.keySet().removeIf(key -> ((String) key).startsWith(idComponent + "."));
        for (ConfigMsg.ConfigurationEntry entry : entries) {
            store.setProperty(idComponent + "." + entry.getName(), entry.getValue());
        }
        save(store);
    }

    private Properties load() throws ConfigDBException {
        Properties store = new Properties();
        File file = getStoreFile();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                store.load(reader);
            } catch (IOException e) {
                throw new ConfigDBException("Could not read " + file, e);
            }
        }
        return store;
    }

    private void save(final Properties store) throws ConfigDBException {
        File file = getStoreFile();
        try (Writer writer = new FileWriter(file)) {
            store.store(writer, "ConfigDB");
        } catch (IOException e) {
            throw new ConfigDBException("Could not write " + file, e);
        }
    }
}
