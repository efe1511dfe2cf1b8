/*
 * Subclasses fill the shared params object and serialise it in buildRequestJson; callers only see
 * the returned text.
 */
package com.cmcm.cmgame.request;

import com.google.gson.JsonObject;

/**
 * A request body built as JSON: subclasses add their fields to params and return its text.
 */
public abstract class BaseRequest {

    protected final JsonObject params = new JsonObject();

    public abstract String buildRequestJson();
}
