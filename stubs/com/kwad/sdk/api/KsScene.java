// Stand-in for the KS (kwad) ad network SDK, which cannot be had here: it never loads an ad.
package com.kwad.sdk.api;

public class KsScene {
    private final long mPosId;
    private int mAdNum = 1;

    private KsScene(long posId) {
        mPosId = posId;
    }

    public long getPosId() {
        return mPosId;
    }

    public static class Builder {
        private final KsScene mScene;

        public Builder(long posId) {
            mScene = new KsScene(posId);
        }

        public Builder adNum(int num) {
            mScene.mAdNum = num;
            return this;
        }

        public KsScene build() {
            return mScene;
        }
    }
}
