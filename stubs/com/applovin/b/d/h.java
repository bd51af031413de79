// Stand-in for the AppLovin SDK (not the real library), obfuscated names as c.java uses them: h
// and its nested a, the per-ad state object c.java makes for each ad.
package com.applovin.b.d;

public class h {

    public static class a {
        public a() {
        }
    }
}
