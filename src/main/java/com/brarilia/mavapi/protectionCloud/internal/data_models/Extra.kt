package com.brarilia.mavapi.protectionCloud.internal.data_models

/**
 * The "extra" part of the query metadata; nothing is added to it, so it is sent empty.
 */
internal class Extra
