// Stands in for the shareable library (not served): shares a url through Android's send intent.
package com.robertsimoes.shareable;

import android.content.Context;
import android.content.Intent;

public class Shareable {
    /** Channel 0 lets the user pick any app that takes text. */
    public static final int ANY_APP = 0;
    private final Context context;
    private final String url;
    private final int channel;

    private Shareable(Builder builder) {
        context = builder.context;
        url = builder.url;
        channel = builder.channel;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent intent = channel == ANY_APP ? Intent.createChooser(send, "Share via") : send;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private String url = "";
        private int channel = ANY_APP;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder socialChannel(int channel) {
            this.channel = channel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
