package com.evtaro.bowerbird.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Reads a stream line by line on its own thread, logging each line and optionally collecting it.
 */
public final class StreamGobbler extends Thread {
    /**
     * Prefix used when logging each line.
     */
    private String tag = null;
    private BufferedReader reader = null;
    private List output = null;
    private Listener listener = null;

    public static interface Listener {
    }

    /**
     * StreamGobbler constructor
     * 
     * @param token name of the gobbler for logging purposes
     * @param inputStream stream to be gobbled
     * @param outputList list to store output to (can also be null)
     */
    public StreamGobbler(String token, InputStream inputStream, List outputList) {
        this.tag = token;
        // Uses the platform default charset.
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
        this.output = outputList;
    }

    /**
     * Read the stream to flush the buffer until we receive EOF.
     */
    @Override
    public final void run() {
        // Loops until EOF or an IOException; either way the reader is then closed.
        while (true) {
            String line = null;
            try {
                line = this.reader.readLine();
                if (line == null) {
                    break;
                } else {
                    // Every line is sent at level 4 regardless of which stream it came from.
                    ShellLog.error(String.format("[%s] %s", this.tag, line));

                    // Lines are added from this thread, so a shared list must tolerate concurrent
                    // access if read while running.
                    if (this.output != null) this.output.add(line);

                    if (this.listener != null) {
                    }
                }
            } catch (IOException e) {
                break;
            }
        }
        try {
            this.reader.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
