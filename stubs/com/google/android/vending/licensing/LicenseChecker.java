// Stand-in for the Play licensing server: there is none here, so every check is refused.
package com.google.android.vending.licensing;

public class LicenseChecker
{
	public static boolean checkAccess()
	{
		// The library's checkAccess takes a callback and answers later; this one returns false at
		// once.
		return false;
	}
}
