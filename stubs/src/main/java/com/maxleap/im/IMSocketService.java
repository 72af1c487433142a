package com.maxleap.im;

/* Stand-in for the MaxLeap IM SDK (com.maxleap.im): users, friends, groups and messages are kept in memory on this machine (see IMServer). */
public class IMSocketService {

    /** Connection settings handed to MLParrot.initWithCustomOptions. */
    public static class Options {
        String app;
        String key;
        String client;
        String install;
        int reconnection;

        public Options app(String app) {
            this.app = app;
            return this;
        }

        public Options key(String key) {
            this.key = key;
            return this;
        }

        public Options client(String client) {
            this.client = client;
            return this;
        }

        public Options install(String install) {
            this.install = install;
            return this;
        }

        public Options enableReconnection(int times) {
            this.reconnection = times;
            return this;
        }
    }
}
