/*
 * URL scheme of a request, plain HTTP or HTTPS.
 */
package com.brareno.network.model;

public enum HttpScheme {
    HTTP, HTTPS
}
