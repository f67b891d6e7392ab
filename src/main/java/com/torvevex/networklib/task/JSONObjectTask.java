package com.torvevex.networklib.task;

/**
 * Task whose result is a JSONObject.
 */
public class JSONObjectTask<T> extends Task<T> {
}
