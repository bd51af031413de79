// Stand-in for the Tapjoy SDK (not the real library): TJPlacement. requestContent() gets content
// for any placement name once connected (request success, then content ready); showContent()
// plays it once: video start, video complete (crediting the balance), dismiss. Callbacks come on
// the main thread, each in its own message.
package com.tapjoy;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.main().post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError("Tapjoy is not connected"));
                    return;
                }
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                // the content is downloaded, then ready to show
                Tapjoy.main().post(new Runnable() {
                    @Override
                    public void run() {
                        contentReady = true;
                        listener.onContentReady(TJPlacement.this);
                    }
                });
            }
        });
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        Tapjoy.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                }
                // the video plays to its end, then the user closes the content
                Tapjoy.main().post(new Runnable() {
                    @Override
                    public void run() {
                        Tapjoy.creditVideo();
                        if (videoListener != null) {
                            videoListener.onVideoComplete(TJPlacement.this);
                        }
                        Tapjoy.main().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onContentDismiss(TJPlacement.this);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public String toString() {
        return "TJPlacement[" + name + "]";
    }
}
