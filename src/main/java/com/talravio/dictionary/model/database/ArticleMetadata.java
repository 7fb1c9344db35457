package com.talravio.dictionary.model.database;

/**
 * Sync bookkeeping of an article: the client id (the user word's row id as text, "" when not yet
 * stored), the server and client version ids and the update time in seconds. Immutable.
 */
public class ArticleMetadata {

	private final String clientId;

	private final int serverVersionId;

	private final int clientVersionId;

	private final int updateTime;

	public ArticleMetadata(String clientId, int serverVersionId, int clientVersionId, int updateTime) {
		if (clientId == null)
			throw new NullPointerException("clientId is null");
		this.clientId = clientId;
		this.serverVersionId = serverVersionId;
		this.clientVersionId = clientVersionId;
		this.updateTime = updateTime;
	}

	public int getServerVersionId() {
		return serverVersionId;
	}

	public int getClientVersionId() {
		return clientVersionId;
	}

	public int getUpdateTime() {
		return updateTime;
	}

	public ArticleMetadata withClientId(String clientId) {
		return new ArticleMetadata(clientId, serverVersionId, clientVersionId, updateTime);
	}

	/**
	 * A local edit: the new client version id and the current time.
	 */
	public ArticleMetadata updateFromClientMetadata(int clientVersionId) {
		return new ArticleMetadata(clientId, serverVersionId, clientVersionId,
				(int) (System.currentTimeMillis() / 1000));
	}

	/**
	 * Keeps the local client id and client version id, and takes the server's version id and time.
	 */
	public ArticleMetadata updateFromServerMetadata(ArticleMetadata server) {
		return new ArticleMetadata(clientId, server.serverVersionId, clientVersionId, server.updateTime);
	}

	public boolean serverPartEquals(ArticleMetadata other) {
		return serverVersionId == other.serverVersionId;
	}

	/**
	 * Only a positive numeric client id counts: "" (new) and "b:12" (bundled) have none.
	 */
	public boolean hasClientId() {
		return getClientIdNumber() != 0;
	}

	/**
	 * The client id as a number, 0 when it is not one.
	 */
	public int getClientIdNumber() {
		try {
			return Integer.parseInt(clientId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
