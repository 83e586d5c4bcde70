/*
 * Checks WRUserInteraction's relay in three setups: with TestUserInteraction as the contributed
 * handler, with that handler's bundle stopped, and with non-interactive mode forced. CALLS is
 * static and cleared before each test, so each test's expectations see only its own calls.
 */
package com.belretec.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.runtime.extensions.WRUserInteraction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Jobs 2 and 3: asking the user, running work and driving the UI through the relay. */
public class UserInteractionTest {

	private static final String[] CHOICES = { "Copy", "Move", "Link" };

	@BeforeClass
	public static void startEquinox() throws Exception {
		Equinox.start();
	}

	@Before
	public void clearCalls() {
		TestUserInteraction.CALLS.clear();
	}

	@Test
	public void contributedHandlerAnswers() {
		// The default ANSWER_NO is overridden by the handler's fixed ANSWER_YES, which shows the
		// call reached the handler.
		assertEquals(WRUserInteraction.ANSWER_YES,
				WRUserInteraction.userInteraction("Save", "Save now?", WRUserInteraction.QUESTION, WRUserInteraction.ANSWER_NO));
		WRUserInteraction.userInteraction("Build", "Failed", new Status(IStatus.ERROR, "x", "no compiler"));
		WRUserInteraction.userInteraction("Build", "Failed", "line 3", WRUserInteraction.ERROR);
		// The handler picks the last of three choices, which is index 2.
		assertEquals(2, WRUserInteraction.makeChoice("Mode", CHOICES, 0));
		assertEquals(2, WRUserInteraction.makeChoiceList("Modes", CHOICES, 0));
		assertEquals("admin typed", WRUserInteraction.getStringInput("User", "Name?", "admin", false));
		// The overloads record different arguments: the title, the status message or the details.
		assertEquals(List.of("userInteraction:Save", "userInteraction:no compiler", "userInteraction:line 3",
				"makeChoice:Mode", "makeChoiceList:Modes", "getStringInput:User"), TestUserInteraction.CALLS);
	}

	@Test
	public void fallbackPrintsLogsAndReturnsTheDefault() throws Exception {
		Bundle contributor = Platform.getBundle("com.belretec.runtime.tests");
		// Stopping the contributing bundle removes the handler, so the relay uses its fallback;
		// finally restarts the bundle for the other tests.
		contributor.stop();
		try {
			// Arrays let the lambda hand its results out, as captured locals must be effectively
			// final.
			int[] answers = new int[2];
			String[] input = { "unset" };
			String printed = Equinox.stdout(() -> {
				answers[0] = WRUserInteraction.userInteraction("Save", "Done", WRUserInteraction.INFORMATION, WRUserInteraction.ANSWER_NO);
				answers[1] = WRUserInteraction.makeChoice("Mode", CHOICES, 1);
				input[0] = WRUserInteraction.getStringInput("User", "Name?", "admin", false);
			});
			assertEquals(WRUserInteraction.ANSWER_NO, answers[0]);
			assertEquals(1, answers[1]);
			// The fallback reads no input, so getStringInput returns null rather than the initial
			// value.
			assertNull(input[0]);
			// The fallback prints title : description. For a choice it prints title: picked
			// choice, which is Move at default index 1, and logs that line as info.
			assertEquals("Save : Done\nMode: Move\nUser : Name?\n", printed);
			assertTrue(Equinox.logged(IStatus.INFO).contains("Mode: Move"));
			List<String> ran = new ArrayList<>();
			// The fallback runAsync runs the work on the calling thread before returning.
			WRUserInteraction.runAsync(() -> ran.add(Thread.currentThread().getName()));
			assertEquals(List.of(Thread.currentThread().getName()), ran);
			assertEquals(List.of(), TestUserInteraction.CALLS);
		} finally {
			contributor.start();
		}
	}

	@Test
	public void nonInteractiveReturnsTheDefaultWithoutAsking() {
		// Forced mode makes every question return its default without calling the handler; finally
		// resets it so later tests are asked again.
		WRUserInteraction.setForceNonInteractiveMode(true);
		try {
			assertEquals(WRUserInteraction.ANSWER_NO,
					WRUserInteraction.userInteraction("Save", "Save now?", WRUserInteraction.QUESTION, WRUserInteraction.ANSWER_NO));
			assertEquals(1, WRUserInteraction.makeChoice("Mode", CHOICES, 1));
			assertEquals(0, WRUserInteraction.makeChoiceList("Modes", CHOICES, 0));
			assertNull(WRUserInteraction.getStringInput("User", "Name?", "admin", false));
			// There is no context in forced mode, while the handler would answer context.
			assertNull(WRUserInteraction.getComputationContext());
			assertEquals(List.of(), TestUserInteraction.CALLS);
			// running work is not a question: it still goes through the handler
			WRUserInteraction.runSync(() -> {});
			assertEquals(List.of("runSync"), TestUserInteraction.CALLS);
		} finally {
			WRUserInteraction.setForceNonInteractiveMode(false);
		}
	}

	@Test
	public void workAndUiRequestsGoToTheHandler() throws Exception {
		// Each run variant executes at once because the handler runs inline, so ran holds all four
		// in order right after the calls.
		List<String> ran = new ArrayList<>();
		WRUserInteraction.runSync(() -> ran.add("sync"));
		WRUserInteraction.runAsync(() -> ran.add("async"));
		WRUserInteraction.runSyncWithProgress(monitor -> ran.add("syncWithProgress"), true);
		WRUserInteraction.runAsyncWithProgress(monitor -> ran.add("asyncWithProgress"), false);
		assertEquals(List.of("sync", "async", "syncWithProgress", "asyncWithProgress"), ran);
		assertEquals("context", WRUserInteraction.getComputationContext());
		WRUserInteraction.showInProgressDialog(Job.create("indexing", monitor -> {}));
		WRUserInteraction.selectInActiveViewers("item", true);
		WRUserInteraction.openEditor(new Path("/src/a.c"));
		// The UI requests are only recorded; the Path /src/a.c prints back unchanged.
		assertEquals(List.of("runSync", "runAsync", "runSyncWithProgress", "runAsyncWithProgress",
				"showInProgressDialog:indexing", "selectInActiveViewers:item", "openEditor:/src/a.c"),
				TestUserInteraction.CALLS);
	}
}
