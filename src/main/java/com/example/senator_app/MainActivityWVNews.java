package com.example.senator_app;

/**
 * The web viewer under the name that the news list opens.
 */
public class MainActivityWVNews extends ActivityWebViewer {
}
