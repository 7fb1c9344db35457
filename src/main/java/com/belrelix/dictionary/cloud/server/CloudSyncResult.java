package com.belrelix.dictionary.cloud.server;

/**
 * The kinds of cloud failure: NOT_RESPONDING when no answer came, the others from the server's
 * "error" codes. An unknown code is SERVER_ERROR.
 */
public enum CloudSyncResult
{
	NOT_RESPONDING(null),
	INVALID_EMAIL("invalid_email"),
	INVALID_PIN("invalid_pin"),
	INVALID_TOKEN("invalid_token"),
	SUBSCRIPTION_INACTIVE("subscription_inactive"),
	SERVER_ERROR(null);

	private final String errorCode;

	private CloudSyncResult(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public static CloudSyncResult fromErrorCode(String errorCode)
	{
		for (CloudSyncResult result : values())
		{
			if (result.errorCode != null && result.errorCode.equals(errorCode))
			{
				return result;
			}
		}
		return SERVER_ERROR;
	}
}
