package com.teldalia.kt.googlemaps;

import java.util.ArrayList;

/**
 * Callbacks from DrawAreaView; onDrawEnd receives the view's live vertex list.
 */
public interface OnDrawAreaListener {
    public void onDrawStart();

    public void onDrawEnd(ArrayList<DrawAreaView.Position> pos);

    public void onDrawCancel();
}
