/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient.entity;

import java.util.List;

/**
 * A component of the ConfigDB with its configurations.
 */
public class Component {

    private final String id;

    private final List<Configuration> configurations;

    /**
     * @param id
     *            the component's id
     * @param configurations
     *            its configurations
     */
    public Component(final String id, final List<Configuration> configurations) {
        this.id = id;
        this.configurations = configurations;
    }

    /**
     * @return the component's id
     */
    public String getId() {
        return id;
    }

    /**
     * @param current
     *            true for the current values, the only ones this store keeps
     * @return the component's configurations
     */
    public List<Configuration> getConfigurations(final boolean current) {
        return configurations;
    }
}
