/*
 * HTTP request methods the network layer distinguishes: GET, POST, PUT and DELETE.
 */
package com.brareno.network.model;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
