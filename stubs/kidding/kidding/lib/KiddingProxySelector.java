// Stand-in for the Kidding debug proxy library (kidding.lib), not served: no debug proxy is set up here, so every
// address is reached directly.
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
        return Collections.singletonList(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
