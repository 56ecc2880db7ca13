// Stand-in for the other title mod's title manager: it holds the renderer of area titles that the
// region mod hands its region titles to.
package com.yungnickyoung.minecraft.travelerstitles;

public class TitleManager {
    public final TitleRenderer biomeTitleRenderer = new TitleRenderer();
}
