/*
 * Offers a static init entry point whose body performs no work.
 */
package com.wellevia.global.core.moudle.manager;

/**
 * Starts the SDK's optional modules once the config is applied. This build has none.
 */
public class ModuleManager {

    public static void init() {
    }
}
