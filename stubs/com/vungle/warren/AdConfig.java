// Stand-in for the Vungle SDK (not the real library): the play settings playAd takes (the adapter
// passes none).
package com.vungle.warren;

public class AdConfig {
}
