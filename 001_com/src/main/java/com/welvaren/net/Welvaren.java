/*
 * Lazily created singleton; getInstance is synchronized so concurrent first calls get the same
 * instance.
 */
package com.welvaren.net;

public class Welvaren {

    private static Welvaren instance;

    public static synchronized Welvaren getInstance() {
        if (instance == null) {
            instance = new Welvaren();
        }
        return instance;
    }

    // This build has no separate SDK dex: the SDK's classes are loaded with the app's.
    public ClassLoader getDexClassLoader() {
        return Welvaren.class.getClassLoader();
    }
}
