// A small working replacement for the OpenWeatherMap helper library (not served here): an HTTP GET of the
// current weather by coordinates, parsed into CurrentWeather, answered on the main thread.
// The base URL is the system property "openweathermap.base.url" (default: the public service).
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Each request builds its URL when called, with the base URL read at that moment. It then fetches
 * the URL on a new thread with 10-second connect and read timeouts. The parsed weather, or any
 * exception, is posted to the main looper's callback, and a non-200 status counts as a failure.
 */
public class OpenWeatherMapHelper {
    public static final String BASE_URL_PROPERTY = "openweathermap.base.url";
    private static final String DEFAULT_BASE_URL = "https://api.openweathermap.org/data/2.5/";
    private final String apiKey;
    private String units = "standard";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByGeoCoordinates(double latitude, double longitude, CurrentWeatherCallback callback) {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String url = String.format(Locale.US, "%sweather?lat=%f&lon=%f&units=%s&appid=%s", base, latitude, longitude,
                encode(units), encode(apiKey));
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                CurrentWeather weather = new CurrentWeather(new JSONObject(get(url)));
                main.post(() -> callback.onSuccess(weather));
            } catch (Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }, "weather").start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from the weather service");
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
