/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient;

import cgn.config.message.ConfigMsg;
import cgn.csta.configdbclient.entity.Component;
import cgn.csta.configdbclient.entity.Configuration;
import cgn.csta.configdbclient.exception.ConfigDBException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and changes the components of one name, through the store of ConfigDBClientImpl.
 */
public class ConfigDBClient {

    /**
     * Name of the components this client reads
     */
    private final String componentName;

    /**
     * The store
     */
    private final ConfigDBClientImpl store = ConfigDBClientImpl.getInstance();

    /**
     * @param componentName
     *            name of the components this client reads
     */
    public ConfigDBClient(final String componentName) {
        this.componentName = componentName;
    }

    /**
     * @param typeName
     *            the component's type
     * @return the configurations (name to value) of this client's component of that type, empty when there is none
     * @throws ConfigDBException
     *             if the store can't be read
     */
    public Map<String, String> readConfigMap(final String typeName) throws ConfigDBException {
        Map<String, String> configMap = new HashMap<String, String>();
        Component component = store.getComponentByTypeNameAndName(typeName, componentName);
        if (component != null) {
            for (Configuration configuration : component.getConfigurations(true)) {
                configMap.put(configuration.getName(), configuration.getValue());
            }
        }
        return configMap;
    }

    /**
     * @param typeName
     *            the component's type
     * @param name
     *            the component's name
     * @return the component
     * @throws ConfigDBException
     *             if there is no such component or the store can't be read
     */
    public ConfigMsg.ComponentEntry getComponent(final String typeName, final String name) throws ConfigDBException {
        Component component = store.getComponentByTypeNameAndName(typeName, name);
        if (component == null) {
            throw new ConfigDBException("No component " + typeName + "/" + name, null);
        }
        return new ConfigMsg.ComponentEntry(component.getId());
    }

    /**
     * Adds a component without configurations.
     * 
     * @param name
     *            the component's name
     * @param typeName
     *            the component's type
     * @throws ConfigDBException
     *             if the store can't be read or written
     */
    public void addComponent(final String name, final String typeName) throws ConfigDBException {
        store.addComponent(typeName, name);
    }

    /**
     * @param entries
     *            the configurations to set
     * @param setMode
     *            SET_MODE_DELETE: the entries replace the component's configurations
     * @param idComponent
     *            the component's id
     * @throws ConfigDBException
     *             if the store can't be read or written
     */
    public void setConfiguration(final List<ConfigMsg.ConfigurationEntry> entries, final ConfigMsg.SetMode setMode,
        final String idComponent) throws ConfigDBException {
        store.setConfigurations(idComponent, entries);
    }
}
