/*
 * Fluent setup contract: add and attachPlugin return an Initializer so calls chain, and build()
 * takes no arguments and returns nothing.
 */
package com.brarilia.mavapi;

import org.jetbrains.annotations.NotNull;

public interface Initializer {
    @NotNull
    Initializer add(@NotNull Builder builder);

    @NotNull
    Initializer attachPlugin(@NotNull String pluginName, @NotNull String pluginPath);

    void build();
}
