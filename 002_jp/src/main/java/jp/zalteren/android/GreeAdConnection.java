package jp.zalteren.android;

/**
 * The connection of the GREE ad network: the same requests, under its own network on the server.
 */
class GreeAdConnection extends AdNetworkConnection {

    @Override
    protected String network() {
        return "gree";
    }
}
