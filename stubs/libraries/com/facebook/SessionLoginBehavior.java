/*
 * Stand-in for the Facebook SDK 3, a sign-in and social service that can't be had here (it is
 * served only as an aar whose code needs resource classes it does not ship). Not rebuilt: a plain
 * stand-in in which signing in always succeeds, with made-up tokens and ids.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
