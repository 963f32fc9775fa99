/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient.entity;

/**
 * One configuration of a component: a name and its value.
 */
public class Configuration {

    private final String name;

    private final String value;

    /**
     * @param name
     *            the configuration's name
     * @param value
     *            its value
     */
    public Configuration(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the configuration's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the configuration's value
     */
    public String getValue() {
        return value;
    }
}
