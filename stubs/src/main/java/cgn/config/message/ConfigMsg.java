/*
 * Stand-in for the ConfigDB client library's message classes, which can't be had here.
 */
package cgn.config.message;

/**
 * Messages exchanged with the ConfigDB.
 */
public final class ConfigMsg {

    private ConfigMsg() {
    }

    /**
     * How setConfiguration treats the configurations a component already has.
     */
    public enum SetMode {
        /** The given configurations replace all that the component had. */
        SET_MODE_DELETE
    }

    /**
     * One configuration: a name and its value.
     */
    public static final class ConfigurationEntry {

        private final String name;

        private final String value;

        private ConfigurationEntry(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * @return a builder of a new entry
         */
        public static Builder newBuilder() {
            return new Builder();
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

        /**
         * Builds a ConfigurationEntry.
         */
        public static final class Builder {

            private String name;

            private String value;

            /**
             * @param name
             *            the configuration's name
             * @return this builder
             */
            public Builder setName(final String name) {
                this.name = name;
                return this;
            }

            /**
             * @param value
             *            the configuration's value
             * @return this builder
             */
            public Builder setValue(final String value) {
                this.value = value;
                return this;
            }

            /**
             * @return the entry
             */
            public ConfigurationEntry build() {
                return new ConfigurationEntry(name, value);
            }
        }
    }

    /**
     * A component of the ConfigDB, known by its id.
     */
    public static final class ComponentEntry {

        private final String idComponent;

        /**
         * @param idComponent
         *            the component's id
         */
        public ComponentEntry(final String idComponent) {
            this.idComponent = idComponent;
        }

        /**
         * @return the component's id
         */
        public String getIdComponent() {
            return idComponent;
        }
    }
}
