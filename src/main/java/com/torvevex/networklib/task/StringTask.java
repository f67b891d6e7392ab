package com.torvevex.networklib.task;

/**
 * Task whose result is the body text.
 */
public class StringTask<T> extends Task<T> {
}
