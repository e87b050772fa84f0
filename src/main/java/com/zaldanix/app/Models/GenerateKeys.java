/*
 * Creates an RSA key pair of a chosen length and can write key bytes to a file. The constructor
 * fixes the algorithm and size. createKeys must run before the getters return anything but null,
 * and each call replaces the previous pair. The private key's encoded form is PKCS#8, the form
 * Server.decryptMessage parses.
 */
package com.zaldanix.app.Models;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

public class GenerateKeys{
    private KeyPairGenerator keyGen;
    private KeyPair pair;
    private PrivateKey privateKey;
    private PublicKey publicKey;

    public GenerateKeys(int keylength) throws NoSuchAlgorithmException, NoSuchProviderException {
        this.keyGen = KeyPairGenerator.getInstance("RSA");
        this.keyGen.initialize(keylength);
    }

    public void createKeys() {
        // Blocks the calling thread until the pair is generated, which can take noticeable time at
        // 2048 bits.
        this.pair = this.keyGen.generateKeyPair();
        this.privateKey = pair.getPrivate();
        this.publicKey = pair.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

    public  void writeToFile(String path, byte[] key) throws IOException {
        File f = new File(path);
        // getParentFile returns null for a bare file name with no directory part, so path must
        // include a directory. The result of mkdirs is ignored, so a failure surfaces when the
        // stream opens.
        f.getParentFile().mkdirs();

        // Overwrites any existing file; the stream is closed even if write throws.
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(key);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Generates a 2048-bit pair and prints its encoded bytes, first read as UTF-8 text and then
     * passed through Android Base64. It catches only the constructor's checked exceptions.
     */
    private static void test (String[] args) {
        try {
            //Generating keys
            GenerateKeys gk = new GenerateKeys(2048);
            gk.createKeys();
            byte[] publicKey = gk.getPublicKey().getEncoded();
            byte[] privateKey = gk.getPrivateKey().getEncoded();

            System.out.println(new String(publicKey, StandardCharsets.UTF_8));
            System.out.println(new String(privateKey, StandardCharsets.UTF_8));

            System.out.println(Base64.encode(publicKey, Base64.DEFAULT));
            System.out.println(Base64.encode(privateKey, Base64.DEFAULT));

        } catch(NoSuchAlgorithmException | NoSuchProviderException e) {
            System.err.println(e.getMessage());
        }
    }
}
