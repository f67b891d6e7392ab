package com.torvevex.networklib.handler;

import com.torvevex.networklib.entity.BaseEntity;
import com.torvevex.networklib.exception.ResponseParsingException;
import com.torvevex.networklib.model.NetworkStackResponse;
import com.torvevex.networklib.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a built request: the *Async methods return a {@link Task} that gets the result, the others
 * block and throw {@link ResponseParsingException} for any failure.
 */
public interface IWebRequestExecutor {

    Task<JSONObject> getAsJsonObjectAsync();

    Task<JSONArray> getAsJsonArrayAsync();

    Task<BaseEntity> getAsObjectAsync();

    <T> Task<T> getAsObjectAsync(Class<T> responseClass);

    Task<String> getAsStringAsync();

    NetworkStackResponse<JSONObject> getAsJsonObject() throws ResponseParsingException;

    NetworkStackResponse<JSONArray> getAsJsonArray() throws ResponseParsingException;

    NetworkStackResponse<BaseEntity> getAsObject() throws ResponseParsingException;

    <T> NetworkStackResponse<T> getAsObject(Class<T> responseClass) throws ResponseParsingException;

    NetworkStackResponse<String> getAsString() throws ResponseParsingException;
}
