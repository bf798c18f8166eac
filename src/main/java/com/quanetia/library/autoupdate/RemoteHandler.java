package com.quanetia.library.autoupdate;

import java.io.IOException;

/** Asks the update server: returns its answer to the version check posted to the url. */
public abstract class RemoteHandler {

    public abstract String request(String url) throws IOException;
}
