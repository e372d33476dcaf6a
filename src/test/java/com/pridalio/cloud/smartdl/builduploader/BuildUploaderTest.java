/*
 * Runs the build step end to end through JenkinsRunner against the in-memory ToastServices server,
 * which is started once for the class with one known key pair and an ignore list of Thumbs.db.
 * Before each test a fresh tree is written into a temporary workspace. The tests then check the
 * server's containers, service states, issued tokens and LogNCrash posts. The server is shared, so
 * each test uses its own appkey, and the token life a test changes is reset afterwards.
 */
package com.pridalio.cloud.smartdl.builduploader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridalio.cloud.smartdl.builduploader.model.ResourceStateCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.JenkinsRunner;
import standin.ToastServices;

class BuildUploaderTest {
    private static final ToastServices services = new ToastServices("AKID", "s3cret", List.of("Thumbs.db"));

    @TempDir
    Path workspace;
    private final ByteArrayOutputStream buildLog = new ByteArrayOutputStream();

    @BeforeAll
    static void startServices() throws Exception {
        services.start();
    }

    @AfterAll
    static void stopServices() {
        services.stop();
    }

    @BeforeEach
    void writeBuildOutput() throws Exception {
        Files.createDirectories(workspace.resolve("out/sub/deeper"));
        Files.writeString(workspace.resolve("out/a.txt"), "a");
        Files.writeString(workspace.resolve("out/sub/b c.txt"), "b");
        Files.writeString(workspace.resolve("out/sub/deeper/d.bin"), "d");
        // Thumbs.db must be kept out by the ignore list, and outside.txt lies outside the upload
        // path; neither may reach the container.
        Files.writeString(workspace.resolve("out/sub/Thumbs.db"), "ignored");
        Files.writeString(workspace.resolve("outside.txt"), "not in the upload path");
    }

    @AfterEach
    void resetTokenLifetime() {
        services.tokenMinutes = 60;
    }

    /**
     * One build as user "user" for project "project" and service "svc"; returns true when it
     * finished SUCCESS.
     */
    private boolean build(String secretKey, String appkey, String uploadPath) throws Exception {
        return JenkinsRunner.run(new PrintStream(buildLog, true), "user", "AKID", secretKey, "project", appkey, "svc",
                workspace.toString(), uploadPath);
    }

    /**
     * Pre-creates the container the server would make, e.g. appkey upload gives
     * AUTH_upload/upload_svc, holding N empty stale/i objects.
     */
    private Map<String, byte[]> staleContainer(String appkey, int objects) {
        ConcurrentSkipListMap<String, byte[]> container = new ConcurrentSkipListMap<>();
        for (int i = 0; i < objects; i++) {
            container.put("stale/" + i, new byte[0]);
        }
        services.containers.put("AUTH_" + appkey + "/" + appkey + "_svc", container);
        return container;
    }

    private String lastLog() {
        return services.logs.get(services.logs.size() - 1);
    }

    @Test
    void uploadReplacesTheOriginContainerWithTheFolder() throws Exception {
        Map<String, byte[]> container = staleContainer("upload", 3);
        int tokensBefore = services.tokensIssued();

        assertTrue(build("s3cret", "upload", "out"), buildLog::toString);

        // Names are relative to out/, and the stale objects are gone.
        assertEquals(Set.of("a.txt", "sub/b c.txt", "sub/deeper/d.bin"), container.keySet());
        assertArrayEquals("b".getBytes(), container.get("sub/b c.txt"));
        assertEquals(ResourceStateCode.UPLOAD_COMPLETE.getCode(), services.serviceStates.get("upload/svc"));
        assertTrue(lastLog().contains("Appkey \\u003d upload, ServiceName \\u003d svc, Result \\u003d Success"), lastLog());
        // One storage-info call issues one token, so no renewal happens with a 60-minute token.
        assertEquals(1, services.tokensIssued() - tokensBefore);
    }

    @Test
    void emptyingTheContainerLeavesNoWorkerThreadsRunning() throws Exception {
        staleContainer("threads", 3);

        assertTrue(build("s3cret", "threads", "out"), buildLog::toString);

        // Executors' default threads are named pool-N-thread-M; each must end within five seconds
        // after the build.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-")) {
                thread.join(5000);
                assertFalse(thread.isAlive(), thread.getName());
            }
        }
    }

    @Test
    void refusedKeyFailsTheBuildBeforeAnyUpload() throws Exception {
        // A wrong secret gets CAB's 401, so no container or service state may appear, yet a
        // failure is still logged.
        assertFalse(build("wrong", "refused", "out"));

        assertTrue(buildLog.toString().contains("Invalid access key id or secret key."), buildLog::toString);
        assertTrue(buildLog.toString().endsWith("Finished: FAILURE\n"));
        assertFalse(services.containers.containsKey("AUTH_refused/refused_svc"));
        assertFalse(services.serviceStates.containsKey("refused/svc"));
        assertTrue(lastLog().contains("Result \\u003d Fail"), lastLog());
    }

    @Test
    void failedUploadSetsTheFailState() throws Exception {
        // A missing folder fails after upload start, so the state must become upload fail.
        assertFalse(build("s3cret", "missing", "no-such-folder"));

        assertEquals(ResourceStateCode.UPLOAD_FAIL.getCode(), services.serviceStates.get("missing/svc"));
        assertTrue(lastLog().contains("Result \\u003d Fail"), lastLog());
    }

    @Test
    void tokenWithinTenMinutesOfExpiryIsRenewed() throws Exception {
        // Five minutes lies inside the ten-minute renewal window, so more than one token must be
        // issued.
        services.tokenMinutes = 5;
        int tokensBefore = services.tokensIssued();

        assertTrue(build("s3cret", "renew", "out"), buildLog::toString);

        assertTrue(services.tokensIssued() - tokensBefore > 1);
    }

    @Test
    void containerOfMoreThanTenThousandObjectsIsEmptiedThroughTheMarker() throws Exception {
        // 10,005 objects exceed the server's 10,000-name listing page, so emptying the container
        // needs a second listing from the marker.
        Map<String, byte[]> container = staleContainer("large", 10_005);

        assertTrue(build("s3cret", "large", "out"), buildLog::toString);

        assertEquals(Set.of("a.txt", "sub/b c.txt", "sub/deeper/d.bin"), container.keySet());
    }

    @Test
    void buildsKeepRunningAfterMoreThanThePoolsConnections() throws Exception {
        Files.createDirectories(workspace.resolve("empty"));
        // Twenty-one consecutive builds of an empty folder must all succeed, so nothing held by
        // earlier builds may block later ones.
        for (int i = 0; i < 21; i++) {
            assertTrue(build("s3cret", "repeat", "empty"), buildLog::toString);
        }
    }
}
