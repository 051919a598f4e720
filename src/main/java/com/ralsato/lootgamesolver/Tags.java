/*
 * Holds the version string as a constant, and the private constructor prevents instances.
 */
package com.ralsato.lootgamesolver;

public class Tags {
    public static final String VERSION = "3.1.1";

    private Tags() {
    }
}
