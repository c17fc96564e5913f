package com.pritaro.listener;

/**
 * Supplies a dialog's button text, title and description, plus the action to run.
 */
public interface DialogHelper {

	public String getBtnText();

	public String getTitle();

	public String getDescription();

	public void performAction();

}
