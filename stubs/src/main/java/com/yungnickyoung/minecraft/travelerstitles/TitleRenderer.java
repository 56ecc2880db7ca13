// Stand-in for the other title mod's title renderer: it draws nothing; a title handed to it is
// printed with its subtitle, if any, and the colour last set.
package com.yungnickyoung.minecraft.travelerstitles;

import net.minecraft.network.chat.Component;

public class TitleRenderer {
    private String color = "ffffff";

    /** The colour of the next title, as lowercase hex without alpha, e.g. "7fbd4e". */
    public void setColor(String color) {
        this.color = color;
    }

    public void displayTitle(Component title, Component subtitle) {
        System.out.println("title: " + title.getString() + (subtitle == null ? "" : " / " + subtitle.getString()) + " colour " + color);
    }
}
