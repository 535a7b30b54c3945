package com.evtaro.bowerbird.shell;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The storage task's shell commands (StorageInfo reads the card's details with them). */
public class ShellUtilsTest {

    @Test
    public void outputIsReadWholePastMuchStandardError() throws Exception {
        File script = File.createTempFile("noisy", ".sh");
        Files.write(script.toPath(), "head -c 200000 /dev/zero >&2\necho sampled\n".getBytes(UTF_8));
        FutureTask<List> run = new FutureTask<>(() -> ShellUtils.execCommand("sh " + script));
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        assertEquals(Collections.singletonList("sampled"), run.get(20, TimeUnit.SECONDS));
    }
}
