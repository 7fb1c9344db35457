/*
 * Selects whether a CloudRequest is sent as GET or as POST.
 */
package com.belrelix.dictionary.cloud.server;

public enum HttpVerb
{
	GET,
	POST
}
