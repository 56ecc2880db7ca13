// Stand-in for the other title mod's entry class, where the region mod looks up the mod's title
// manager by name when that mod is listed as loaded.
package com.yungnickyoung.minecraft.travelerstitles;

public class TravelersTitlesCommon {
    public static TitleManager titleManager = new TitleManager();
}
