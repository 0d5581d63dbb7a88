// Part of the backend stand-in: the H5 and mall endpoints.
package stubserver;

class Web {

    static void register(StubServer s) {
    }
}
