/*
 * Checks that qiniumanager downloads files from the local server into the game's download
 * directory and reports each outcome to the engine. It also checks that uploads with unusable
 * tokens are reported as failed. Each run starts a fresh LocalServer before launching the game,
 * and because results arrive asynchronously the checks poll with LocalServer.await.
 */
package com.dorrolin.fantasy.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.seltator.th.Launch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads from a server on 127.0.0.1 and uploads that Qiniu answers, handed to the engine. */
@RunWith(RobolectricTestRunner.class)
public class QiniuManagerTest {
    private LocalServer server;

    @Before
    public void launch() throws Exception {
        server = new LocalServer();
        Launch.launchGame();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void downloadsAreSavedAndAMissingFileIsDeleted() throws Exception {
        byte[] first = {1, 2, 3};
        // a.bin and b.txt are served with 200 while gone.bin gets a 404, so exactly one download
        // must fail.
        server.answer("/a.bin", 200, first).answer("/b.txt", 200, "second").answer("/gone.bin", 404, "not here");
        String dir = GameApp.getFileOutDir() + "/download/";
        qiniumanager.DownloadFile(server.url("/a.bin"), dir, "a.bin", 10000);
        qiniumanager.DownloadFile(server.url("/b.txt"), dir, "b.txt", 10000);
        qiniumanager.DownloadFile(server.url("/gone.bin"), dir, "gone.bin", 10000);
        // Only the prefix of the failure call is matched, so whatever follows the file name in it
        // is not checked.
        assertTrue(LocalServer.await(() -> Launch.engineCalls().containsAll(java.util.List.of(
                "OnQiniuDownloadSeccess a.bin 200", "OnQiniuDownloadSeccess b.txt 200"))
                && Launch.engineCalls().stream().anyMatch(c -> c.startsWith("OnQiniuDownloadFail gone.bin "))));
        assertArrayEquals(first, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "b.txt").toPath()));
        // The failed download must leave no file behind, and no download may remain tracked in
        // m_downloadFiles.
        assertFalse(new File(dir, "gone.bin").exists());
        assertTrue(qiniumanager.m_downloadFiles.isEmpty());
    }

    @Test
    public void uploadsThatQiniuRefusesReachTheEngineAsFailed() throws Exception {
        File file = new File(GameApp.getFileOutDir(), "save.dat");
        Files.write(file.toPath(), new byte[] {9, 9});
        // The policy part is URL-safe Base64 without line breaks, so the second token has the
        // three colon-separated parts that not-a-token lacks.
        String policy = Base64.encodeToString("{\"scope\":\"bucket\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        qiniumanager.UploadFile(file.getPath(), "bad", "not-a-token");
        qiniumanager.UploadFile(file.getPath(), "save", "ak:sign:" + policy);
        // Both uploads must end as false, the first even though its token has no colon-separated
        // parts at all.
        assertTrue(LocalServer.await(() -> Launch.engineCalls().containsAll(java.util.List.of(
                "OnQiniuUploadResult bad false", "OnQiniuUploadResult save false"))));
    }
}
