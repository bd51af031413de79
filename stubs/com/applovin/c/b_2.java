// Stand-in for the AppLovin SDK (not the real library), obfuscated name as c.java uses it: an ad
// spec (type only).
package com.applovin.c;

public class b_2 {
}
