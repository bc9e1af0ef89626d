/*
 * Stand-in for the Facebook SDK 3, a sign-in and social service that can't be had here (it is
 * served only as an aar whose code needs resource classes it does not ship). Not rebuilt: a plain
 * stand-in in which signing in always succeeds, with made-up tokens and ids.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/**
	 * The answer's object, or null when the request failed.
	 */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
