package com.example.senator_app;

/**
 * The web viewer under the name that the search list opens.
 */
public class MainActivityWVSearch extends ActivityWebViewer {
}
