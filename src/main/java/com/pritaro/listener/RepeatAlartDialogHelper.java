package com.pritaro.listener;

/**
 * Provides a name and the actions to run for the OK and No choices.
 */
public interface RepeatAlartDialogHelper {

	public void performOkAction();

	public void performNoAction();

	public String getName();

}
