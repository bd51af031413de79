// Stand-in for the AppLovin SDK (not the real library), obfuscated name as the adapter uses it:
// the video playback listener of a show.
package com.applovin.e;

public interface i {

    void videoPlaybackBegan(a_2 ad);

    void videoPlaybackEnded(a_2 ad, double percentViewed, boolean fullyWatched);
}
