package com.talravio.dictionary.model.platform;

/**
 * The user's words could not be written to the device.
 */
public class UserDatabaseSavingFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public UserDatabaseSavingFailed(Throwable cause) {
		super(cause);
	}
}
