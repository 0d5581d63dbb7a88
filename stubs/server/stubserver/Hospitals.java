// Part of the backend stand-in: the hospital and doctor endpoints, with follows.
package stubserver;

class Hospitals {

    static void register(StubServer s) {
    }
}
