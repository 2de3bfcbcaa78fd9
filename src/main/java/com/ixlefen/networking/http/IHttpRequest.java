package com.ixlefen.networking.http;

/**
 * The settings of one request.
 */
public interface IHttpRequest {
}
