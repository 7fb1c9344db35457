package com.belrelix.dictionary.cloud;

/**
 * What Cloud.confirmDeviceSync hands back to the screen while it runs.
 */
public interface IConfirmDeviceUI
{
	void displayWelcomeMessage(String welcomeMessage);
}
