// Stand-in for the security-engine SDK's base of every manager that its creators build and cache; a facade manager hands its work to an implementation it registers here.
package pelmelix.common;

import android.content.Context;

public abstract class BaseManager {
    private BaseManager mImpl;

    /** Called once by the creator, with the application context, right after construction. */
    public abstract void onCreate(Context context);

    /** 1: the creator keeps the manager for good, 0: only while someone holds it, other: never cached. */
    public int getSingletonType() {
        return 0;
    }

    /** The implementation a facade manager hands its work to. */
    protected void setImpl(BaseManager impl) {
        mImpl = impl;
    }

    protected void registerManager(BaseManager impl) {
        setImpl(impl);
    }

    /** True while a facade manager has no implementation to hand its work to. */
    protected boolean isUnavailable() {
        return mImpl == null;
    }
}
