// Part of the backend stand-in: the record, find and health-plan endpoints: challenges, PK cards, smiles.
package stubserver;

class Records {

    static void register(StubServer s) {
    }
}
