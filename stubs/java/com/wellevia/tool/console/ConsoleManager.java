// Stand-in for the maker's debug console module (not served): it shows no console, so there is
// nothing to release.
package com.wellevia.tool.console;

public class ConsoleManager {

    private static final ConsoleManager INSTANCE = new ConsoleManager();

    public static ConsoleManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
