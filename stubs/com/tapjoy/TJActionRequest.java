// Stand-in for the Tapjoy SDK (not the real library): TJActionRequest (type only).
package com.tapjoy;

public interface TJActionRequest {
}
