/*
 * Names the four HTTP methods a NetworkRequest can carry.
 */
package com.altelin.exelbid.network;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
