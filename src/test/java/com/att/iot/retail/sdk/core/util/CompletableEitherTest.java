/*
 * Checks that either runs the exception branch with the stored value while the outcome has failed.
 * Once complete has turned the failed outcome into a completed one, either runs the completion
 * branch instead.
 */
package com.att.iot.retail.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompletableEitherTest {

    @Test
    public void eitherRunsTheBranchOfTheOutcome() {
        CompletableEither<String> failed = new CompletableEither.Exception<>("offline");
        assertTrue(failed.isException());
        assertEquals("failed: offline", failed.either(e -> "failed: " + e, () -> "done"));

        CompletableEither<String> completed = failed.complete();
        assertTrue(completed.isCompleted());
        assertEquals("done", completed.either(e -> "failed: " + e, () -> "done"));
    }
}
