package com.brarilia.mavapi;

import org.jetbrains.annotations.NotNull;

/**
 * Builds one configuration object; Initializer.add takes any of them.
 */
public interface Builder {
    @NotNull
    Object build();
}
