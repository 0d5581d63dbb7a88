// Part of the backend stand-in: the brushing-device endpoints: score uploads, logs, activation, upload tokens.
package stubserver;

class Device {

    static void register(StubServer s) {
    }
}
