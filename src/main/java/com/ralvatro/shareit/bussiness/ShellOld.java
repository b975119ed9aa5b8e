package com.ralvatro.shareit.bussiness;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Runs a shell script with sh and waits for it. The script's own exit status is not an error;
 * only a script that cannot be run throws ShellException.
 */
public class ShellOld {

    public static class ShellException extends Exception {
        public ShellException(Throwable cause) {
            super(cause);
        }
    }

    public static void exec(String script) throws ShellException {
        if (!new File(script).canRead()) {
            throw new ShellException(new FileNotFoundException(script));
        }
        try {
            // The script's output is discarded, so a server that it leaves running in the
            // background cannot hold this call open.
            new ProcessBuilder("sh", script)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start()
                    .waitFor();
        } catch (Exception e) {
            throw new ShellException(e);
        }
    }
}
