package com.example.senator_app;

/**
 * The web viewer under the name that the senators list opens.
 */
public class MainActivityWVSenators extends ActivityWebViewer {
}
