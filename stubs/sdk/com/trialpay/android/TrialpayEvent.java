// Stand-in for Trialpay's TrialpayEvent (offer wall): firing only logs the event; no offer is shown or paid.
package com.trialpay.android;

import android.util.Log;

public class TrialpayEvent {

    private final String name;

    TrialpayEvent(String name) {
        this.name = name;
    }

    public void fire() {
        Log.i("Trialpay", "event " + name + " fired for sid " + Trialpay.getSid());
    }
}
