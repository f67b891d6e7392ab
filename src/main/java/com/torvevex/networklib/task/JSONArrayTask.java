package com.torvevex.networklib.task;

/**
 * Task whose result is a JSONArray.
 */
public class JSONArrayTask<T> extends Task<T> {
}
