/*
 * Stands in for the interactive handler contributed by the test bundle. Each method but
 * getComputationContext records a method:argument entry in the static CALLS list. Questions get
 * fixed answers, and work runs at once on the calling thread. Tests clear CALLS before each run
 * and compare it with the calls they expect.
 */
package com.belretec.runtime.tests;

import com.belretec.runtime.extensions.WRUserInteraction;
import com.belretec.runtime.interfaces.extensions.IMonitoredRunnable;
import com.belretec.runtime.interfaces.extensions.IUserInteraction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/** The test bundle's user interaction: answers and records each call. */
public class TestUserInteraction implements IUserInteraction {

	/** The calls, as "method:argument". */
	public static final List<String> CALLS = new ArrayList<>();

	public int userInteraction(String title, String description, int type, int defaultAnswer) {
		CALLS.add("userInteraction:" + title);
		// Always yes, whatever the default, so tests can tell a handler answer from a fallback.
		return WRUserInteraction.ANSWER_YES;
	}

	public void userInteraction(String title, String description, IStatus status) {
		CALLS.add("userInteraction:" + status.getMessage());
	}

	public void userInteraction(String title, String description, String details, int level) {
		CALLS.add("userInteraction:" + details);
	}

	public int makeChoice(String title, String[] choices, int defaultAnswer) {
		CALLS.add("makeChoice:" + title);
		// Picks the last choice: with three choices that is index 2, and an empty array gives -1.
		return choices.length - 1;
	}

	public String getStringInput(String title, String question, String initialValue, boolean isPassword) {
		CALLS.add("getStringInput:" + title);
		// Echoes the initial value with a suffix; for example admin becomes admin typed.
		return initialValue + " typed";
	}

	public int makeChoiceList(String title, String[] choices, int defaultAnswer) {
		CALLS.add("makeChoiceList:" + title);
		return choices.length - 1;
	}

	public Object getComputationContext() {
		return "context";
	}

	public void runSync(Runnable runnable) {
		CALLS.add("runSync");
		// Runs inline, so work sent through the relay has finished once the call returns.
		runnable.run();
	}

	public void runAsync(Runnable runnable) {
		CALLS.add("runAsync");
		runnable.run();
	}

	public void runSyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
			throws InvocationTargetException, InterruptedException {
		CALLS.add("runSyncWithProgress");
		// A NullProgressMonitor is passed, so progress and cancellation are ignored.
		runnable.run(new NullProgressMonitor());
	}

	public void runAsyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
			throws InvocationTargetException, InterruptedException {
		CALLS.add("runAsyncWithProgress");
		runnable.run(new NullProgressMonitor());
	}

	public void showInProgressDialog(Job job) {
		CALLS.add("showInProgressDialog:" + job.getName());
	}

	public void selectInActiveViewers(Object selectableItem, boolean bExpand) {
		CALLS.add("selectInActiveViewers:" + selectableItem);
	}

	public void openEditor(IPath filePath) {
		CALLS.add("openEditor:" + filePath);
	}
}
