package com.evtaro.bowerbird.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.anquao.wedoyr.Host;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSpaceTaskTest {

    /** Task 8 waits for the package sizes; when the last one comes in before the 40 s are up, the run succeeded. */
    @Test
    public void sizesInTimeMeanSuccess() {
        BaseTask.TaskRequest request = new BaseTask.TaskRequest();
        request.context = RuntimeEnvironment.getApplication();
        request.intent = new Intent().putExtra("IsInstant", true);
        CompletableFuture<String> status = CompletableFuture.supplyAsync(() -> new AppSpaceTask().run(request));
        assertTrue(Host.runUntil(status::isDone, Duration.ofSeconds(30)));
        assertEquals("Success", status.join());
    }
}
