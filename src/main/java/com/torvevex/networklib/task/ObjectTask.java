package com.torvevex.networklib.task;

/**
 * Task whose result is an object mapped from the JSON body.
 */
public class ObjectTask<T> extends Task<T> {
}
