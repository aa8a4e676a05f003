/*
 * Locates the per-user data folder; user.home is read on every call, so changing that property
 * redirects later results.
 */
package org.quavetia.boot;

import java.io.File;

/**
 * Boot gives the folders the Quavetia libraries keep their data in.
 */
public class Boot {

    /**
     * Returns the user application data folder: ".quavetia" in the user's home.
     */
    public static File getUserAppDir() {
        return new File(System.getProperty("user.home"), ".quavetia");
    }
}
