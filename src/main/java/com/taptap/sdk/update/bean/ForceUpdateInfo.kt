/*
 * Holds a force-update record decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * Kotlin properties.
 */
package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes as 0 or an empty string
 * instead of failing.
 */
@Serializable
data class ForceUpdateInfo(
    @SerialName("apk_id") val apkId: Int = 0,
    @SerialName("release_time") val releaseTime: Int = 0,
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    @SerialName("whats_new") val whatsNew: String = ""
)
