package com.dratara.gpsmapcamera.geotagphotos.Flyinng.hardcode;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The items of the effect list. */
public class HardCodeData {
    public static final List<EffectItem> itemList = new ArrayList<>();

    public static class EffectItem {
        public final String name;
        public final int thumbColor;

        EffectItem(String name, int thumbColor) {
            this.name = name;
            this.thumbColor = thumbColor;
        }
    }

    /** Fills itemList anew, so calling it again does not repeat the items. */
    public static void initHardCodeData() {
        itemList.clear();
        itemList.add(new EffectItem("Glasses", Color.rgb(33, 150, 243)));
        itemList.add(new EffectItem("Hat", Color.rgb(255, 152, 0)));
        itemList.add(new EffectItem("Mask", Color.rgb(76, 175, 80)));
        itemList.add(new EffectItem("Crown", Color.rgb(156, 39, 176)));
    }
}
