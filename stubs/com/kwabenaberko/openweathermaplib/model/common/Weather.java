// Part of a small working replacement for the OpenWeatherMap helper library: one weather condition.
package com.kwabenaberko.openweathermaplib.model.common;

import org.json.JSONObject;

public class Weather {
    private final String description;
    private final String icon;

    public Weather(JSONObject json) {
        description = json.optString("description");
        icon = json.optString("icon");
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
