/*
 * Lists the marker modes and parses their text forms.
 */
package com.example.xaeroregions.common.region

enum class RegionPointMode {
    WAIT_ENTER,
    WAIT_COMMAND;

    /**
     * For example, WAIT_ENTER gives "waitenter"; parse also accepts the enum name, ignoring case.
     */
    val id: String
        get() = name.lowercase().replace("_", "")

    companion object {
        val SUGGESTIONS: List<String> = entries.map(RegionPointMode::id)

        fun parse(input: String): RegionPointMode? {
            return entries.firstOrNull { mode ->
                mode.id.equals(input, ignoreCase = true) ||
                    mode.name.equals(input, ignoreCase = true)
            }
        }
    }
}
