// Stand-in for the AppLovin SDK (not the real library), under the SDK's public name: an ad
// listener (type only).
package com.applovin.mediation;

public interface MaxAdListener {
}
