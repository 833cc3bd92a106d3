/*
 * Holds fixed service addresses: a translate endpoint for the DUDU API, another translation API
 * endpoint, and the OAuth authorize and token-refresh URLs.
 */
package com.torbetor.harakat.prefs;

public final class Config {
    public static final String DUDU_API_SERVER = "http://portal.example/api/dudu/json/1.0/translate?";
    public static final String TRANSLATE_API_SERVER = "http://api.translate-app.example/translate/json/1.0/208";
    public static final String AUTH_URL = "https://auth.portal.example/oauth/authorize?client_id=translate&response_type=token&scope=profile";
    public static final String REFRESH_TOKEN_URL = "https://auth.portal.example/oauth/token.token";
}
