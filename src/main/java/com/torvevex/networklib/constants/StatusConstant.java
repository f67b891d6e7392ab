package com.torvevex.networklib.constants;

/**
 * Values of {@link com.torvevex.networklib.entity.BaseEntity#getStatus()}, matched by name ignoring case.
 */
public enum StatusConstant {
    SUCCESS
}
