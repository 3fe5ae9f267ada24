// Stand-in for the chat server: Apache Vysper, an XMPP server, on port 5222 for domain ark.
// It takes any password (it stands in for the sign-in service), keeps rosters in memory
// and offers STARTTLS with a self-signed keystore.
package stubs;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

public class ChatServer {

    public static final String DOMAIN = "ark";
    public static final int PORT = 5222;

    private static XMPPServer server;

    // Every account on domain ark exists, and every password is good.
    static class AnyUser implements UserAuthorization, AccountManagement {
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return DOMAIN.equals(jid.getDomain());
        }

        public boolean verifyCredentials(String username, String password, Object credentials) {
            return true;
        }

        public void addUser(Entity username, String password) {
        }

        public void changePassword(Entity username, String password) {
        }

        public boolean verifyAccountExists(Entity jid) {
            return DOMAIN.equals(jid.getDomain());
        }
    }

    // Starts the server once; later calls leave it running.
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // MINA 2.0.2, under Vysper, can hang on TLS 1.3 sessions
        System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
        XMPPServer xmpp = new XMPPServer(DOMAIN);
        TCPEndpoint endpoint = new TCPEndpoint();
        endpoint.setPort(PORT);
        xmpp.addEndpoint(endpoint);
        OpenStorageProviderRegistry registry = new OpenStorageProviderRegistry();
        registry.add(new AnyUser());
        registry.add(new MemoryRosterManager());
        xmpp.setStorageProviderRegistry(registry);
        xmpp.setTLSCertificateInfo(ChatServer.class.getResourceAsStream("keystore.jks"), "boguspw");
        xmpp.start();
        // Vysper hands each stanza to a pool of ten threads, so that a session's stanzas can
        // overtake one another (a <proceed/> then goes out as a new stream's opening): one thread
        // keeps them in order.
        Field executor = QueuedStanzaProcessor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(xmpp.getServerRuntimeContext().getStanzaProcessor(), Executors.newSingleThreadExecutor());
        server = xmpp;
    }

    // Whether user@ark is logged in and has sent presence available
    public static boolean isAvailable(String user) {
        ResourceRegistry registry = server.getServerRuntimeContext().getResourceRegistry();
        Entity jid = EntityImpl.parseUnchecked(user + "@" + DOMAIN);
        // Vysper's getAvailableResources fails for a user with no session
        return !registry.getBoundResources(jid, false).isEmpty()
                && !registry.getAvailableResources(jid).isEmpty();
    }
}
