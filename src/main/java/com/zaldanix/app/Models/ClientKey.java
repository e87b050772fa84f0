package com.zaldanix.app.Models;

/**
 * Body of the key request: the device UUID and its Base64 RSA public key.
 */
public class ClientKey {
    private String uuid;
    private String publicKey;

    /**
     * Both values are stored as given, with no null or format check.
     */
    public ClientKey(String uuid, String publicKey) {
        this.uuid = uuid;
        this.publicKey = publicKey;
    }
}
