// Part of a small working replacement for the OpenWeatherMap helper library: the current weather answer.
package com.kwabenaberko.openweathermaplib.model.currentweather;

import com.kwabenaberko.openweathermaplib.model.common.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {
    private final Main main;
    private final List<Weather> weather = new ArrayList<>();
    private final Coord coord;
    private final Wind wind;
    private final Sys sys;
    private final String name;

    public CurrentWeather(JSONObject json) throws JSONException {
        main = new Main(json.getJSONObject("main"));
        JSONArray list = json.getJSONArray("weather");
        for (int i = 0; i < list.length(); i++) {
            weather.add(new Weather(list.getJSONObject(i)));
        }
        coord = new Coord(json.optJSONObject("coord"));
        wind = new Wind(json.optJSONObject("wind"));
        sys = new Sys(json.optJSONObject("sys"));
        name = json.optString("name");
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Coord getCoord() {
        return coord;
    }

    public Wind getWind() {
        return wind;
    }

    public Sys getSys() {
        return sys;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads only temp_max; the library's Main also carries the temperature, humidity and pressure.
     */
    public static class Main {
        private final double tempMax;

        Main(JSONObject json) throws JSONException {
            tempMax = json.getDouble("temp_max");
        }

        public double getTempMax() {
            return tempMax;
        }
    }

    /**
     * Only the longitude is read; the latitude is not kept.
     */
    public static class Coord {
        private final double lon;

        Coord(JSONObject json) {
            lon = json == null ? 0 : json.optDouble("lon");
        }

        public double getLon() {
            return lon;
        }
    }

    public static class Wind {
        private final double speed;

        Wind(JSONObject json) {
            speed = json == null ? 0 : json.optDouble("speed");
        }

        public double getSpeed() {
            return speed;
        }
    }

    public static class Sys {
        private final String country;

        Sys(JSONObject json) {
            country = json == null ? "" : json.optString("country");
        }

        public String getCountry() {
            return country;
        }
    }
}
