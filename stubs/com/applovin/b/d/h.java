// Stand-in for the AppLovin SDK (not the real library), obfuscated names as c.java uses them: h
// and its nested a_2, the per-ad state object c.java makes for each ad.
package com.applovin.b.d;

public class h {

    public static class a_2 {
        public a_2() {
        }
    }
}
