package com.telbeRa.response;

/**
 * What every answer of the shop's API is.
 */
public interface Response {
}
