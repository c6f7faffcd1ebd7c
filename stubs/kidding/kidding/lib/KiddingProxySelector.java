// Stand-in for the "kidding" debug proxy library (kidding.lib), which is not served. It chooses a
// proxy per address; here the choice is the system's own proxy selector's.
package kidding.lib;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class KiddingProxySelector extends ProxySelector {
    private static final KiddingProxySelector INSTANCE = new KiddingProxySelector();

    public static KiddingProxySelector instance() {
        return INSTANCE;
    }

    @Override
    public List<Proxy> select(URI uri) {
        ProxySelector system = ProxySelector.getDefault();
        if (system == null || system == this) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        return system.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        ProxySelector system = ProxySelector.getDefault();
        if (system != null && system != this) {
            system.connectFailed(uri, sa, ioe);
        }
    }
}
