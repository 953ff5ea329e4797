// Stand-in for the Zendesk core SDK singleton (library not served by the registry). It is a plain
// stand-in: the identity is kept in memory and sent nowhere.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
