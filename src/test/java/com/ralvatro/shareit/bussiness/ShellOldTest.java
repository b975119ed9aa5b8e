/*
 * Checks that ShellOld.exec runs a script to completion despite a nonzero exit status, but throws
 * ShellException for a missing script.
 */
package com.ralvatro.shareit.bussiness;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ShellOldTest {

    @Test
    public void scriptRunsToItsEndWhateverItsStatusButAMissingOneThrows() throws Exception {
        File dir = Files.createTempDirectory("shell").toFile();
        File script = new File(dir, "run.sh");
        // The marker is touched only after a one-second sleep, so it exists only if exec waited;
        // the script then exits with status 3.
        Files.write(script.toPath(), ("#!/system/bin/sh\nsleep 1\ntouch " + dir + "/ran\nexit 3\n").getBytes());
        ShellOld.exec(script.getPath());
        assertTrue(new File(dir, "ran").exists());
        assertThrows(ShellOld.ShellException.class, () -> ShellOld.exec(dir + "/missing.sh"));
    }
}
