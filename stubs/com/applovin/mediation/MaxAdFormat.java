// Stand-in for the AppLovin SDK (not the real library), under the SDK's public name: an ad
// format (type only).
package com.applovin.mediation;

public class MaxAdFormat {
}
