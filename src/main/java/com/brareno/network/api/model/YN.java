/*
 * Two-value yes or no flag, constants Y and N, for API models.
 */
package com.brareno.network.api.model;

public enum YN {
    Y, N
}
