package com.belretec.runtime.extensions;

import com.belretec.runtime.activator.WRRuntimePlugin;
import com.belretec.runtime.interfaces.extensions.IMonitoredRunnable;
import com.belretec.runtime.interfaces.extensions.IUserInteraction;
import com.belretec.runtime.internal.WRSafeRunnable;
import com.belretec.runtime.utils.UtilityEnvironment;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

/**
 * <p>
 * The runtime makes no assumption on the UI to enable making user interaction,
 * to keep 'runtime' as independent as possible.
 * </p>
 * <p>
 * Thus the runtime needs this utility class to forward/relay
 * user-interaction-requests to an outer UI.
 * </p>
 * <p>
 * As the runtime itself has no access to a UI (or implementation of such), it
 * provides an extension point for an external element to implement such. This
 * utility class will look for implementations of this inside the extension
 * point.
 * </p>
 * <p>
 * If no custom implementation was found, it will resort to a runtime-internal
 * implementation that will just print to stdout and log.
 * </p>
 */
public class WRUserInteraction {
	/** The ID of the external user interaction implementation extension. */
	static private final String ID_USER_INTERACTION = "com.belretec.runtime.userInteraction";

	// Interaction types
	public final static int ERROR = 1;
	public final static int CONFIRM = 2;
	public final static int INFORMATION = 3;
	public final static int QUESTION = 4;
	public final static int WARNING = 5;

	// Interaction results
	public final static int ANSWER_YES = 100;
	public final static int ANSWER_NO = 101;

	/** <code>true</code> if User Interaction should be disabled. */
	private static boolean fbForceNonInteractive = false;

	/** User interaction handler */
	private static volatile IUserInteraction fUserInteraction = null;

	// ########################################################

	/**
	 * <p>
	 * It's possible to programmatically force the runtime into non-interactive
	 * mode, even though the eclipse-resp.-stand-alone environment might have
	 * decided otherwise.
	 * </p>
	 * 
	 * @param bForceNonInteractive
	 *            <code>true</code> if being non-interactive is forced.
	 */
	public static void setForceNonInteractiveMode(boolean bForceNonInteractive) {
		// Only the dialog methods and getComputationContext consult this flag; the run, select and
		// editor methods delegate regardless.
		fbForceNonInteractive = bForceNonInteractive;
	}

	/**
	 * <p>
	 * Query whether it's allowed to interrupt and ask the user during runtime.
	 * </p>
	 * <p>
	 * The environment might be not interactive (e.g. when being executed inside a
	 * build script), or the programmatically forced non-interactiveness might be
	 * set (see {@link #setForceNonInteractiveMode(boolean)}).
	 * </p>
	 * 
	 * @return <code>true</code> if the user may be asked to interact.
	 */
	public static boolean isInteractiveMode() {
		// Both conditions must hold; clearing the force flag cannot make a non-interactive
		// environment interactive.
		if (UtilityEnvironment.isInteractive() && !fbForceNonInteractive)
			return true;
		return false;
	}

	// ########################################################
	// User-Interaction related code

	/**
	 * Displays a message to the User. The user will be able to click on a button or
	 * close the window to dismiss.
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param description
	 *            the information message
	 * @param interactionType
	 *            type of interaction message.
	 * @param defaultAnswer
	 *            return the default value, if non-interactive.
	 * @return
	 *         <ul>
	 *         <li>{@link #ANSWER_YES} if user click on 'yes'.</li>
	 *         <li>{@link #ANSWER_NO} if user click on 'no'.</li>
	 *         <li>'defaultAnswer' otherwise.</li>
	 *         </ul>
	 */
	static public int userInteraction(String title, String description, int interactionType, int defaultAnswer) {
		// early out - if possible
		if (!isInteractiveMode())
			return defaultAnswer;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return defaultAnswer;
		}
		// The handler decides the answer; the fallback just returns defaultAnswer.
		return userInteraction.userInteraction(title, description, interactionType, defaultAnswer);
	}

	/**
	 * Displays an exception to the User. The user will be able to click on a button
	 * to dismiss or close the window.
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param description
	 *            the information message
	 * @param status
	 *            the exception status
	 */
	static public void userInteraction(String title, String description, IStatus status) {
		// early out - if possible
		if (!isInteractiveMode())
			return;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.userInteraction(title, description, status);
	}

	/**
	 * Displays a message to the User. The user will be able to click on a button or
	 * close the window to dismiss.
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param description
	 *            the information message / question to ask the user
	 * @param details
	 *            an additional text to display in a details section
	 * @param interactionType
	 *            type of interaction message.
	 */
	public static void userInteraction(String title, String description, String details, int interactionType) {
		// early out - if possible
		if (!isInteractiveMode())
			return;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.userInteraction(title, description, details, interactionType);
	}

	/**
	 * Ask the user to make a choice (e.g. by clicking a button, selecting an
	 * alternative from a list). The configured 'UI implementation' will take care
	 * of displaying/mapping choices to buttons.
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param choices
	 *            the list of possible choices to ask the user
	 * @param defaultAnswer
	 *            return this value, if non-interactive.
	 * @return the index of 'choices' selected by the user (may vary depending on
	 *         the concrete implementation)
	 */
	public static int makeChoice(String title, String[] choices, int defaultAnswer) {
		// early out - if possible
		if (!isInteractiveMode())
			return defaultAnswer;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return defaultAnswer;
		}
		// With the fallback, defaultAnswer must be a valid index into choices, or the fallback
		// fails on the array access.
		return userInteraction.makeChoice(title, choices, defaultAnswer);
	}

	/**
	 * Open a dialog where the user has to enter a line of text (could be a password
	 * or a plainText).
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param description
	 *            the question to ask the user
	 * @param initialValue
	 *            the initial seed value that is already filled for user
	 *            confirmation.
	 * @param isPassword
	 *            <code>true</code> if the user shall enter a password (thus any
	 *            input shall be masked), or <code>false</code> if it can be plain
	 *            text
	 * @return the text entered by the user, or <code>null</code> if non-interactive
	 *         or the user canceled.
	 */
	public static String getStringInput(String title, String description, String initialValue, boolean isPassword) {
		// early out - if possible
		if (!isInteractiveMode())
			return null;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return null;
		}
		return userInteraction.getStringInput(title, description, initialValue, isPassword);
	}

	/**
	 * Shows a choice list dialog where user is able to make a choice within the
	 * dialog, but also, the user can use the keyboard to jump to any element that
	 * match the typed character as well, like in a typical list dialog where we add
	 * strings and select one by one with the sliding bar.
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param choices
	 *            the list of possible choices to ask the user
	 * @param defaultAnswer
	 *            return this value, if non-interactive.
	 * @return the index of 'choices' selected by the user (may vary depending on
	 *         the concrete implementation) or defaultAnswer if non-interactive.
	 */
	public static int makeChoiceList(String title, String[] choices, int defaultAnswer) {
		// early out - if possible
		if (!isInteractiveMode())
			return defaultAnswer;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return defaultAnswer;
		}
		return userInteraction.makeChoiceList(title, choices, defaultAnswer);
	}

	// ########################################################
	// Asynchronous computation related code

	/**
	 * Get the context of the computation as provided by the user interaction
	 * implementation.
	 * 
	 * @return the computation context, or <code>null</code> if non-interactive.
	 */
	public static Object getComputationContext() {
		// early out - if possible
		if (!isInteractiveMode())
			return null;

		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return null;
		}
		return userInteraction.getComputationContext();
	}
	/**
	 * Run some abstract code synchronously.
	 * Running at the same thread as the caller might cause deadlocks in cases of calls to UI. 
	 * @param runnable the abstract code to run. Must not be <code>null</code>
	 */
	public static void runSync(Runnable runnable) {
		// There is no interactive-mode check here, so the runnable still runs when
		// non-interactive; the fallback runs it on the calling thread.
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.runSync(runnable);
	}

	/**
	 * Run some abstract code asynchronously.
	 * Running at the same thread as the caller might cause deadlocks in cases of calls to UI. 
	 * @param runnable the abstract code to run. Must not be <code>null</code>
	 */
	public static void runAsync(Runnable runnable) {
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.runAsync(runnable);
	}

	/**
	 * <p>
	 * Runs some runnable synchronously (i.e. this method will block until the
	 * runnable was processed), showing a progress animation (e.g. a 'wait' icon,
	 * a modal dialog, etc.).
	 * </p>
	 * 
	 * @param runnable
	 *            the runnable to run.
	 * @param canBeCanceled
	 * 			  <code>true</code> if cancelable. 
	 * @throws InvocationTargetException
	 *             if runnable fails.
	 * @throws InterruptedException
	 *             if the runnable is canceled.
	 */
	static public void runSyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled) throws InvocationTargetException, InterruptedException {
		// This is not gated by interactive mode; with the fallback, exceptions from the runnable
		// reach the caller.
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.runSyncWithProgress(runnable, canBeCanceled);
	}

	/**
	 * <p>
	 * Runs some runnable asynchronously, showing a progress animation.
	 * </p>
	 *
	 * @param runnable
	 *            the runnable to run.
	 * @param canBeCanceled
	 * 			  <code>true</code> if cancelable. 
	 * @throws InvocationTargetException
	 *             if runnable fails.
	 * @throws InterruptedException
	 *             if the runnable is canceled.
	 */
	static public void runAsyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled) throws InvocationTargetException, InterruptedException {
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.runAsyncWithProgress(runnable, canBeCanceled);
	}

	/**
	 * Open a 'progress view'-dialog for the given job.
	 * @param job the Job which progress is to be monitored/displayed.
	 */
	static public void showInProgressDialog(Job job) {
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.showInProgressDialog(job);
	}

	// ########################################################
	// Active Viewer related code

	/**
	 * Selects the given object in the active viewers.
	 * @param selectableItem
	 *            the object you want to select in the viewer
	 * @param bExpand
	 *            if <code>true</code>, the viewer is also expanded to the item.
	 */
	static public void selectInActiveViewers(Object selectableItem, boolean bExpand) {
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.selectInActiveViewers(selectableItem, bExpand);
	}

	// ########################################################
	// Editor related code

	/**
	 * Open an editor on the given file.
	 * @param filePath the file path to open.
	 */
	static public void openEditor(IPath filePath) {
		IUserInteraction userInteraction = getUserInteraction();
		if (userInteraction == null) {
			return;
		}
		userInteraction.openEditor(filePath);
	}

	// ########################################################

	/**
	 * <p>
	 * Looks up the user interaction implementation contributed to the extension
	 * point. The result of the last contributing extension is kept; if none was
	 * found, the runtime-internal fallback implementation is used.
	 * </p>
	 * 
	 * @return the user interaction implementation.
	 */
	private static IUserInteraction getUserInteraction() {
		// Every public method calls this, so the registry is queried on each call and, while a
		// contribution exists, a new extension object is created each time; handler state does not
		// carry over between calls.
		IConfigurationElement[] cElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(ID_USER_INTERACTION);
		// Each element overwrites fUserInteraction, even with null, so only the last element
		// decides. With no elements the loop is skipped and the field keeps its previous value,
		// such as the fallback created by an earlier call.
		for (final IConfigurationElement element : cElements) {
			// A one-element array lets the anonymous runnable hand its result out, since captured
			// locals must be effectively final.
			IUserInteraction[] foundExtension = { null};
			Bundle bundle = Platform.getBundle(element.getDeclaringExtension().getNamespaceIdentifier());
			// Elements whose bundle is not ACTIVE are not instantiated and leave the slot null.
			if (bundle.getState() == Bundle.ACTIVE) {
				// SafeRunner catches whatever creating the class throws, so a failing contribution
				// leaves the slot null instead of propagating to the caller.
				SafeRunner.run(new WRSafeRunnable() {
					@Override
					public void run() throws Exception {
						Object extension = element.createExecutableExtension("class");
						// An object of any other type is dropped and the slot stays null.
						if (extension instanceof IUserInteraction)
							foundExtension[0] = (IUserInteraction) extension;
					}
				});
			}
			fUserInteraction = foundExtension[0];
		}
		// A null result falls back to the stdout/log implementation, which is then kept in the
		// field.
		if (fUserInteraction == null)
			fUserInteraction = new WRFallbackUserInteraction();
		return fUserInteraction;
	}

	/**
	 * <p>
	 * Provide standard user interaction which just writes to stdout (+log).
	 * </p>
	 */
	protected static class WRFallbackUserInteraction implements IUserInteraction {
		@Override
		public int userInteraction(String title, String description, int interactionType, int defaultAnswer) {
			// A null title or description is printed as "null"; e.g. title "Save" and description
			// "Done" give "Save : Done".
			String output = title + " : " + description;
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
			return defaultAnswer;
		}

		@Override
		public void userInteraction(String title, String description, IStatus status) {
			// status must not be null; its message is appended in parentheses.
			String output = title + " : " + description + " (" + status.getMessage() + ")";
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
		}

		@Override
		public void userInteraction(String title, String description, String details, int interactionType) {
			String output = title + " : " + description + "\nDetails: " + details;
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
		}

		@Override
		public int makeChoice(String title, String[] choices, int defaultAnswer) {
			// These asserts only fire with assertions enabled; otherwise an out-of-range
			// defaultAnswer throws ArrayIndexOutOfBoundsException at the lookup below.
			assert defaultAnswer < choices.length;
			assert defaultAnswer >= 0;
			// Prints the default choice, e.g. title "Mode", choices {"Copy","Move"} and
			// defaultAnswer 1 give "Mode: Move".
			String output = title + ": " + choices[defaultAnswer];
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
			return defaultAnswer;
		}

		@Override
		public String getStringInput(String title, String description, String initialValue, boolean isPassword) {
			String output = title + " : " + description;
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
			// Always null, whatever initialValue is, so callers see the same result as a cancel.
			return null;
		}

		@Override
		public int makeChoiceList(String title, String[] choices, int defaultAnswer) {
			assert defaultAnswer < choices.length;
			assert defaultAnswer >= 0;
			String output = title + ": " + choices[defaultAnswer];
			System.out.println(output);
			WRRuntimePlugin.getDefault().logInfo(output, null);
			return defaultAnswer;
		}

		@Override
		public Object getComputationContext() {
			// There is no UI context here, so callers get null just as in non-interactive mode.
			return null;
		}

		@Override
		public void runSync(Runnable runnable) {
			// Runs on the calling thread; exceptions from the runnable reach the caller.
			runnable.run();
		}

		@Override
		public void runAsync(Runnable runnable) {
			// Despite the name, this runs on the calling thread and returns only after the
			// runnable finishes.
			runnable.run();
		}

		@Override
		public void runSyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
				throws InvocationTargetException, InterruptedException {
			// NullProgressMonitor displays nothing and reports canceled only if the runnable sets
			// it, so canBeCanceled has no effect here.
			runnable.run(new NullProgressMonitor());
		}

		@Override
		public void runAsyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
				throws InvocationTargetException, InterruptedException {
			// Runs synchronously on the calling thread, the same as runSyncWithProgress.
			runnable.run(new NullProgressMonitor());
		}

		/**
		 * Without a UI there is nothing to show; the job is left untouched.
		 */
		@Override
		public void showInProgressDialog(Job job) {
		}

		@Override
		public void selectInActiveViewers(Object selectableItem, boolean bExpand) {
		}

		@Override
		public void openEditor(IPath filePath) {
		}
	}

}
