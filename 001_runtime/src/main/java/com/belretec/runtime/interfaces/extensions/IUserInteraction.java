package com.belretec.runtime.interfaces.extensions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The runtime makes no assumption on the UI. Thus it can't use code from 'org.eclipse.ui',
 * which would make a strong bind to a UI toolkit.
 * Instead it defines an interface which is meant to be implemented by a plugin that will provide it.
 */
public interface IUserInteraction {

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
	 * @param type
	 *            type of interaction message.
	 * @param defaultAnswer
	 *            return the default value, if non-interactive.
	 * @return
	 *         <ul>
	 *         <li>{@link com.belretec.runtime.extensions.WRUserInteraction#ANSWER_YES} if user click on 'yes'.</li>
	 *         <li>{@link com.belretec.runtime.extensions.WRUserInteraction#ANSWER_NO} if user click on 'no'.</li>
	 *         <li>'defaultAnswer' otherwise.</li>
	 *         </ul>
	 */
	int userInteraction(String title, String description, int type, int defaultAnswer);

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
	public void userInteraction(String title, String description, IStatus status);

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
	 * @param level
	 *            the severity (i.e. information, question, warning, error).
	 */
	void userInteraction(String title, String description, String details, int level);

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
	int makeChoice(String title, String[] choices, int defaultAnswer);

	/**
	 * Open a dialog where the user has to enter a line of text (could be a password
	 * or a plainText).
	 * 
	 * @param title
	 *            the title of the information dialog
	 * @param question
	 *            the question to ask the user
	 * @param initialValue
	 *            the initial seed value that is already filled for user
	 *            confirmation.
	 * @param isPassword
	 *            <code>true</code> if the user shall enter a password (thus any
	 *            input shall be masked), or <code>false</code> if it can be plain
	 *            text.
	 * @return the text entered by the user, or <code>null</code> if the user
	 *         canceled.
	 */
	String getStringInput(String title, String question, String initialValue, boolean isPassword);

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
	int makeChoiceList(String title, String[] choices, int defaultAnswer);

	// ########################################################
	// Asynchronous computation related code

	/**
	 * Get the context of the computation (typically related to the UI thread).
	 * @return the computation context, or <code>null</code> if there is none.
	 */
	Object getComputationContext();

	/**
	 * Run some abstract code synchronously.
	 * Running at the same thread as the caller might cause deadlocks in cases of calls to UI. 
	 * @param runnable the abstract code to run. Must not be <code>null</code>
	 */
	void runSync(Runnable runnable);

	/**
	 * Run some abstract code asynchronously.
	 * Running at the same thread as the caller might cause deadlocks in cases of calls to UI. 
	 * @param runnable the abstract code to run. Must not be <code>null</code>
	 */
	void runAsync(Runnable runnable);

	/**
	 * <p>
	 * Runs some runnable synchronously (i.e. this method will block until the
	 * runnable was processed) on an arbitrary Thread. If the runnable is processed
	 * on the UI thread, it will block the UI thread.
	 * </p>
	 * <p>
	 * In opposite to <code>runSync()</code>-method, this method executes the
	 * runnable in some background-thread. It will show a progress animation (e.g. a
	 * 'wait' icon, a modal dialog, etc.).
	 * </p>
	 * 
	 * @param runnable
	 *            the runnable to run.
	 * @param canBeCanceled
	 *            <code>true</code> if the user is allowed to cancel the runnable.
	 * @throws InvocationTargetException
	 *             if runnable fails.
	 * @throws InterruptedException
	 *             if the runnable is canceled (only if 'canBeCanceled' was enabled).
	 */
	void runSyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
			throws InvocationTargetException, InterruptedException;

	/**
	 * <p>
	 * Runs some runnable asynchronously. The runnable may be processed on any
	 * arbitrary thread. This method will not block the current thread.
	 * </p>
	 * <p>
	 * It will show a progress animation (e.g. a 'wait' icon, a modal dialog, etc.).
	 * </p>
	 *
	 * @param runnable
	 *            the runnable to run.
	 * @param canBeCanceled
	 *            <code>true</code> if the user is allowed to cancel the runnable.
	 * @throws InvocationTargetException
	 *             if runnable fails.
	 * @throws InterruptedException
	 *             if the runnable is canceled (only if 'canBeCanceled' was enabled).
	 */
	void runAsyncWithProgress(IMonitoredRunnable runnable, boolean canBeCanceled)
			throws InvocationTargetException, InterruptedException;

	/**
	 * Open a 'progress view'-dialog for the given job.
	 * 
	 * @param job the Job which progress is to be monitored/displayed.
	 */
	void showInProgressDialog(Job job);

	// ########################################################
	// Active Viewer related code

	/**
	 * Selects the given object in the active viewers.
	 * @param selectableItem
	 *            the object you want to select in the viewer
	 * @param bExpand
	 *            if <code>true</code>, the viewer is also expanded to the item.
	 */
	void selectInActiveViewers(Object selectableItem, boolean bExpand);

	// ########################################################
	// Editor related code
	/**
	 * Open an editor on the given file.
	 * @param filePath
	 *            the file path to open. 
	 */
	void openEditor(IPath filePath);

}
