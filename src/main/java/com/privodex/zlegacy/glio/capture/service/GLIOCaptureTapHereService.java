package com.privodex.zlegacy.glio.capture.service;

import java.util.HashMap;

/**
 * Tap-here hints on the camera's filter and layout buttons.
 */
public abstract class GLIOCaptureTapHereService {

    public abstract void removeAllTapHere(HashMap<String, String> options);

    public abstract void showFilterTapHere();

    public abstract void hideFilterTapHere();

    public abstract void showLayoutTapHere();

    public abstract void hideLayoutTapHere();
}
