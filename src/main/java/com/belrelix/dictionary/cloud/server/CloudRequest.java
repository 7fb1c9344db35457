/*
 * Base for cloud API calls: a subclass gives its verb and relative path and overrides the
 * parameter hooks, and createHttpRequest turns them into an Apache GET or POST. Both verbs put the
 * configureGetParameters output into the URL query, and POST also form-encodes the
 * configurePostParameters output as a UTF-8 body.
 */
package com.belrelix.dictionary.cloud.server;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public abstract class CloudRequest 
{
	public abstract HttpVerb getVerb();
	public abstract String getRelativeUrl();
	
	/**
	 * The passed builder is changed in place by appending the path and query, so each call needs a
	 * fresh builder, or segments from earlier calls stay in the URL.
	 */
	public HttpRequestBase createHttpRequest(Uri.Builder baseUrl)
	{
		HttpRequestBase request;

		HttpVerb verb = getVerb();
		if (verb.equals(HttpVerb.GET))
		{
			String url = getUri(baseUrl);
			request = new HttpGet(url);
		}
		else if (verb.equals(HttpVerb.POST))
		{
			String url = getUri(baseUrl);
			HttpPost post = new HttpPost(url);
			configurePostBody(post);
			request = post;
		}
		else
		{
			throw new RuntimeException("Unsupported HTTP verb: " + verb);
		}
		
		return request;
	}
	
	private String getUri(Uri.Builder baseUri)
	{
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    configureGetParameters(params);
	    
	    String relativeUrl = getRelativeUrl();
	    // A leading slash is stripped, e.g. "/words" becomes "words", so the path is appended
	    // after the base. It is appended as already encoded, while query values are encoded by
	    // appendQueryParameter.
	    if (relativeUrl.startsWith("/"))
	    {
	    	relativeUrl = relativeUrl.substring(1);
	    }
	    
	    baseUri.appendEncodedPath(relativeUrl);
	    
	    for(NameValuePair param : params)
	    {
	    	baseUri.appendQueryParameter(param.getName(), param.getValue());
	    }
	    
	    return baseUri.build().toString();
	}
	
	protected void configureGetParameters(List<NameValuePair> params) { }
	
	// TODO: make into a map
	protected void configurePostParameters(List<NameValuePair> params) { }
	
	protected void configurePostBody(HttpPost post)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		configurePostParameters(params);
		
		try 
		{
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			// Should never happen, UTF-8 is always supported -- crash out.
			//
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * String.valueOf turns a null value into the text "null" rather than skipping the parameter.
	 */
	protected static void add(List<NameValuePair> params, String key, Object value)
	{
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
	}
}
