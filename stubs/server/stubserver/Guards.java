// Part of the backend stand-in: the guard and message endpoints between families and doctors.
package stubserver;

class Guards {

    static void register(StubServer s) {
    }
}
