package com.example.api;

import com.example.interfaces.InterfaceSenators;

/**
 * The app's base URLs and credentials. The defaults point at the stand-in backend on this machine.
 */
public class Settings {
    /** Channels, config, news, search and legislatures. */
    public static String API_BASE_URL = "http://localhost:8080/";
    /** The api_v2 calls. */
    public static String SNP_BASE_URL = "http://localhost:8080/";
    public static String SENATORS_BASE_URL = InterfaceSenators.JSONURL;
    /** Session recordings: the stream and thumbnails that search results and interventions play. */
    public static String RECORDINGS_URL = "https://sesiones-ply.senado.cl/";
    /** Sent as Authorization-Bearer. */
    public static String API_BEARER = "dev-bearer";
    /** Sent as API-KEY. */
    public static String SNP_API_KEY = "dev-api-key";
    /** HTTP Basic credentials for the stream host. */
    public static String STREAM_USER = "stream";
    public static String STREAM_PASSWORD = "stream-pass";
}
