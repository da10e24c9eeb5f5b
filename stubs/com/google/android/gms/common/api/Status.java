package com.google.android.gms.common.api;

/** Stand-in for Play services' Status: code 0 is success. */
public class Status
{
	private final int statusCode;

	public Status(int statusCode)
	{
		this.statusCode = statusCode;
	}
	/**
	 * Play services also counts negative codes as success.
	 */
	public boolean isSuccess()
	{
		return statusCode == 0;
	}
}
