/*
 * Stand-in for the outside analytics service, which no registry serves: submit() writes the event,
 * its tid and every key=value of its data to android.util.Log in one line. Nothing is sent.
 */
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {

    private static final String TAG = "athena";

    private final String event;
    private final int tid;
    private Bundle data;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle data, Bundle extra) {
        this.data = data;
        return this;
    }

    public void submit() {
        StringBuilder line = new StringBuilder(event).append(" tid=").append(tid);
        if (data != null) {
            for (String key : data.keySet()) {
                line.append(' ').append(key).append('=').append(data.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }
}
