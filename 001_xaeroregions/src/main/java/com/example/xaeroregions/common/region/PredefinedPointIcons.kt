package com.example.xaeroregions.common.region

import java.util.Locale

/**
 * Catalogue of predefined point marker icon ids, handled as plain [String]s.
 */
object PredefinedPointIcons {

  /** Ordered list of available predefined icon ids (the default first). */
  val IDS: List<String> = listOf(
    "point",
    "pin",
    "town",
    "dungeon",
    "resource",
    "farm",
    "home",
    "mine",
    "cave",
    "portal",
    "danger",
    "shop",
    "castle",
    "tree",
    "water",
    "quest",
  )

  /** The neutral default icon id. */
  const val DEFAULT: String = "point"

  /**
   * Trims and lower-cases [input]; returns the matching icon id, or null if
   * it is not a known id. The misspelling "daungeon" maps to "dungeon".
   */
  fun normalize(input: String): String? {
    val id = input.trim().lowercase(Locale.ROOT)
    // Only exact ids match after normalising; " Town " becomes "town".
    return if (id == "daungeon") "dungeon" else if (id in IDS) id else null
  }
}
