// Stand-in for the AppLovin SDK (not the real library), obfuscated name as c.java uses it: an ad
// listener (type only).
package com.applovin.c;

public interface c_2 {
}
