/*
 * A reset call is not checked for the POST method, and the token comes from a request property
 * named access_token, whereas the real management API takes it from the access_token query
 * parameter or an Authorization header.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.event.EventEntity;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the Play Games management server, in process: https to www.googleapis.com goes to
 * a handler that answers the event resets from the request. No socket is opened and no other host
 * is reached. Not Google's code.
 */
public class ManagementServer extends URLStreamHandler implements URLStreamHandlerFactory
{
	private static final String PATH = "/games/v1management/events/";
	private static GamesService service;
	private static boolean installed;
	public static boolean down;	// can't be reached: a request fails as it does with no network

	// Serves the management API of this service from now on (the factory can be set once a JVM)
	public static synchronized void serve(GamesService gamesService)
	{
		service = gamesService;
		down = false;
		if (!installed) URL.setURLStreamHandlerFactory(new ManagementServer());
		installed = true;
	}
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return "https".equals(protocol) ? this : null;
	}
	protected URLConnection openConnection(URL url) throws IOException
	{
		if (!"www.googleapis.com".equals(url.getHost())) throw new UnknownHostException(url.getHost());
		return new HttpsURLConnection(url)
		{
			public void connect() throws IOException
			{
				if (down) throw new UnknownHostException("Unable to resolve host \"" + url.getHost() + "\"");
				if (connected) return;
				answer(getRequestProperty("access_token"), url.getPath());
				connected = true;
			}
			// A token that was not issued or was withdrawn: 401; an id that is no event: 404
			void answer(String token, String path)
			{
				String rest = path.startsWith(PATH) ? path.substring(PATH.length()) : path;
				String id = rest.endsWith("/reset") ? rest.substring(0, rest.length() - 6) : rest;
				EventEntity event = service.events.get(id);
				responseCode = 200;
				responseMessage = "OK";
				if (!service.account.equals(GoogleAuthUtil.accountOf(token)))
				{
					responseCode = 401;
					responseMessage = "Invalid Credentials";
				}
				else if (rest.equals("reset"))
				{
					for (EventEntity e : service.events.values()) service.reset(e);
				}
				else if (event != null)
				{
					service.reset(event);
				}
				else
				{
					responseCode = 404;
					responseMessage = "No event with id '" + id + "'";
				}
			}
			public int getResponseCode() throws IOException
			{
				connect();
				return responseCode;
			}
			public void disconnect()
			{
			}
			public boolean usingProxy()
			{
				return false;
			}
			public String getCipherSuite()
			{
				// Gives null because no TLS handshake takes place; a real HTTPS connection names
				// the negotiated suite.
				return null;
			}
			public Certificate[] getLocalCertificates()
			{
				return null;
			}
			public Certificate[] getServerCertificates()
			{
				return null;
			}
		};
	}
}
