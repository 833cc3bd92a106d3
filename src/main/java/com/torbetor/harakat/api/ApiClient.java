package com.torbetor.harakat.api;

import com.torbetor.harakat.HarakatApplication;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.model.Language;
import com.torbetor.harakat.prefs.Config;
import com.torbetor.harakat.prefs.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Calls the two servers of Config over HTTP. Every reply is a JSON object; a reply with an error
 * status carries "code" and "message" and becomes a DuduException, as do connection failures
 * (IO code) and unreadable replies (JSON code). Calls block, so they run off the main thread.
 */
public final class ApiClient {

    private static final int TIMEOUT_MS = 20000;
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    private ApiClient() {
    }

    /**
     * Fetches the language list and keeps it in the Prefs cache with the time it was loaded.
     */
    public static List<Language> getLanguages() throws DuduException {
        JSONObject json = call(Config.TRANSLATE_API_SERVER + "/languages", null, null);
        Prefs prefs = HarakatApplication.getPref();
        prefs.saveLanguagesJson(json.toString());
        prefs.setLangsLoaded(true);
        prefs.setLangsLoadDate(System.currentTimeMillis());
        return Language.from(json);
    }

    /**
     * Replies with "translated", the source "language" and, for a single known word, a
     * "dictionary" array.
     */
    public static JSONObject translate(String from, String to, String text) throws DuduException {
        return call(Config.DUDU_API_SERVER + form("from", from, "to", to, "text", text), null, null);
    }

    public static JSONObject vocalizations(String text) throws DuduException {
        return post("/vocalize", form("text", text));
    }

    public static JSONObject unvocalizations(String text) throws DuduException {
        return post("/unvocalize", form("text", text));
    }

    public static JSONObject complainTranslation(String from, String to, String text, String translation,
                                                 String userText) throws DuduException {
        return post("/complain", form("from", from, "to", to, "text", text, "translation", translation,
                "user_text", userText));
    }

    /**
     * Sends a picture's bytes for text recognition and closes the stream; language is a hint and
     * may be null.
     */
    public static JSONObject recognizeText(InputStream picture, String language) throws DuduException {
        String query = language == null ? "" : "?" + form("lang", language);
        try {
            return call(Config.TRANSLATE_API_SERVER + "/recognize" + query, "application/octet-stream", readBytes(picture));
        } catch (IOException e) {
            throw new DuduException(e);
        }
    }

    private static JSONObject post(String path, String form) throws DuduException {
        try {
            return call(Config.TRANSLATE_API_SERVER + path, FORM, form.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new DuduException(e);
        }
    }

    /**
     * URL-encodes name/value pairs; pairs with a null value are left out.
     */
    private static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                            .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /**
     * GET when body is null, else POST of body with the given content type.
     */
    private static JSONObject call(String url, String contentType, byte[] body) throws DuduException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new DuduException();
            }
            JSONObject json = new JSONObject(read(in));
            if (status >= 400) {
                throw new DuduException(json);
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new DuduException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
