/*
 * Contract an adapter implements to map item positions to their header position, give a header
 * layout and bind header views.
 */
package com.example.interfaces;

import android.view.View;

public interface StickyHeaderInterface {
    int getHeaderPositionForItem(int itemPosition);

    int getHeaderLayout(int headerPosition);

    void bindHeaderData(View header, int headerPosition);

    boolean isHeader(int itemPosition);
}
