/*
 * Checked exception pairing a CloudSyncResult category with a readable detail, built either from a
 * server error code or from a connection throwable, which always maps to NOT_RESPONDING.
 */
package com.belrelix.dictionary.cloud.server;

public class CloudApiFailure extends Exception 
{
	private static final long serialVersionUID = 1L;

	private final CloudSyncResult failure;
	private final String detailMessage;
	
	public CloudApiFailure(String errorCode, String detailMessage)
	{
		super(errorCode + ": " + detailMessage);
		// The message keeps the raw code; only the mapped category is stored for is() checks.
		this.failure = CloudSyncResult.fromErrorCode(errorCode);
		this.detailMessage = detailMessage;
	}

	public CloudApiFailure(Throwable cause)
	{
		super("Cloud connection failed", cause);
		this.failure = CloudSyncResult.NOT_RESPONDING;
		this.detailMessage = "Cloud connection failed";
	}
	
	public CloudSyncResult getFailure() 
	{
		return failure;
	}
	
	public String getDetailMessage()
	{
		return detailMessage;
	}
	
	public boolean is(CloudSyncResult failureType)
	{
		return failure == failureType;
	}
}
