/*
 * An immutable value made through its nested Builder: a caller sets any of address, port and
 * server, then build() copies those three values into the final fields, and the getters return
 * them unchanged.
 */
package com.lanmetro.common.library.datastruct;

/** Where to send a NAS control command: the address and port of the last connection, and the server. */
public class QCL_NASControlInfo {
    private final String connectionIp;
    private final String connectionPort;
    private final QCL_Server server;

    private QCL_NASControlInfo(Builder builder) {
        this.connectionIp = builder.connectionIp;
        this.connectionPort = builder.connectionPort;
        this.server = builder.server;
    }

    public String getConnectionIp() {
        return connectionIp;
    }

    public String getConnectionPort() {
        return connectionPort;
    }

    public QCL_Server getServer() {
        return server;
    }

    /**
     * Values left unset keep their defaults, "" for address and port and null for the server, so
     * getServer() can return null.
     */
    public static class Builder {
        private String connectionIp = "";
        private String connectionPort = "";
        private QCL_Server server = null;

        public Builder setConnectionIp(String connectionIp) {
            this.connectionIp = connectionIp;
            return this;
        }

        public Builder setConnectionPort(String connectionPort) {
            this.connectionPort = connectionPort;
            return this;
        }

        public Builder setServer(QCL_Server server) {
            this.server = server;
            return this;
        }

        /**
         * Each call makes a new object from the Builder's current values, so the Builder can be
         * changed and built again without touching earlier results.
         */
        public QCL_NASControlInfo build() {
            return new QCL_NASControlInfo(this);
        }
    }
}
