/*
 * A mutable record of four name flags, each false until set.
 */
package com.brarilia.mavapi.internal.apktool

data class AndroidManifestHasRandomStrings(
	var activityName: Boolean = false,
	var applicationName: Boolean = false,
	var actionName: Boolean = false,
	var serviceName: Boolean = false
)
