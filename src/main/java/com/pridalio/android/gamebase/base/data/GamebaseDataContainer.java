package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A result handed back as JSON text (e.g. of the terms view).
 */
public class GamebaseDataContainer extends ValueObject {

    private final String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
