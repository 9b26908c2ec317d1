// Stand-in for the security-engine SDK's source of key-value stores by name.
package pelmelix.permission.service;

import android.content.Context;

final class StoreFactory {
    private StoreFactory() {
    }

    static KeyValueStore getStore(Context context, String name) {
        return new KeyValueStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
