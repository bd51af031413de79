package com.brareno.network.model;

/**
 * Platform server environments. Each one has an API, a static-resource and a web authority
 * (host[:port], used with Uri.Builder.encodedAuthority). The order of the constants is part of the
 * config contract ("target_server" may be given as an ordinal).
 * LOCAL is a developer's own server, reached over http; its API and web addresses are set from
 * PPNetworkConfig, and its static resources come from its API address. The REAL and QA hosts are
 * placeholders: the real ones are not part of this source.
 */
public enum PPApiServer {

    REAL("api.server.example", "static.server.example", "www.server.example"),
    QA("qa-api.server.example", "qa-static.server.example", "qa-www.server.example"),
    LOCAL("localhost:8080", null, "localhost:8080");

    private volatile String address;
    private final String staticAddress;
    private volatile String webAddress;

    PPApiServer(String address, String staticAddress, String webAddress) {
        this.address = address;
        this.staticAddress = staticAddress;
        this.webAddress = webAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getStaticAddress() {
        return staticAddress != null ? staticAddress : address;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }
}
