/*
 * Calls two helpers directly, with no activity or server: the static share-tracking state in
 * ShareManager and the listener that prints parse errors to standard output. The share tests
 * expect checkCustomActivityShare to return true only after a start followed by an update. They
 * also expect each check to reset that state, so a second check returns false.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telbeRa.parse.StdoutStreamErrorListener;
import com.telbeRa.util.shareUtil.ShareManager;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LibraryCallsTest {

    @Before
    public void clearShareState() {
        // Each test begins with a check, which consumes whatever share state an earlier test left
        // behind.
        ShareManager.checkCustomActivityShare();
    }

    @Test
    public void shareStateStartedCompletedCheckedOnce() {
        ShareManager.startCustomActivityShare();
        ShareManager.updateCustomActivityShare();
        assertTrue(ShareManager.checkCustomActivityShare());
        assertFalse(ShareManager.checkCustomActivityShare());
    }

    @Test
    public void shareNotCompletedOrNeverStartedChecksFalse() {
        ShareManager.startCustomActivityShare();
        // The share was started but not updated, so the check fails; after that check, the update
        // on the next line is expected to count as having no start, and its check fails too.
        assertFalse(ShareManager.checkCustomActivityShare());

        ShareManager.updateCustomActivityShare();
        assertFalse(ShareManager.checkCustomActivityShare());
    }

    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The PrintStream flushes automatically into the buffer. System.out is restored in the
        // finally block, so a run that throws does not leave later tests printing into the buffer.
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void stdoutListenerPrintsGatheredErrorsOfLastParseOnly() {
        StdoutStreamErrorListener listener = new StdoutStreamErrorListener();
        // Errors gathered under the first start are expected to be dropped by the second start.
        // end then prints each remaining error as the name, its depth and the message, one line
        // each.
        listener.start("Old");
        listener.error("stale", 0);
        listener.start("LoginResponse");
        listener.error("no field accountId", 1);
        listener.error("bad status", 2);

        assertEquals("LoginResponse (depth 1): no field accountId\nLoginResponse (depth 2): bad status\n",
                printed(listener::end));
    }
}
