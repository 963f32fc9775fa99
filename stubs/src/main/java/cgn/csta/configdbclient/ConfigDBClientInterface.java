/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient;

import cgn.csta.configdbclient.entity.Component;
import cgn.csta.configdbclient.exception.ConfigDBException;

/**
 * Reads components from the ConfigDB.
 */
public interface ConfigDBClientInterface {

    /**
     * @param typeName
     *            the component's type
     * @param componentName
     *            the component's name
     * @return the component with its configurations, or null when there is none
     * @throws ConfigDBException
     *             if the store can't be read
     */
    Component getComponentByTypeNameAndName(String typeName, String componentName) throws ConfigDBException;
}
