/*
 * Holds one 2048-bit RSA key pair per instance and encrypts or decrypts byte arrays with
 * RSA/ECB/PKCS1Padding. The key getters that take no arguments share the pair through the
 * synchronized keyPair(), so the first call on an instance generates it and later calls return the
 * same keys. A public key can also be rebuilt from a modulus and exponent, apart from the
 * instance's pair.
 */
package com.solrinor.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：每个实例一对 2048 位密钥（首次使用时生成），RSA/ECB/PKCS1Padding
 */
public class RSAUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private KeyPair keyPair;

    /**
     * Synchronized so that two threads on a fresh instance cannot each generate and store a
     * different pair.
     */
    private synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    public RSAPublicKey getRSAPublicKey() throws Exception {
        return (RSAPublicKey) keyPair().getPublic();
    }

    public RSAPrivateKey getRSAPrivateKey() throws Exception {
        return (RSAPrivateKey) keyPair().getPrivate();
    }

    /**
     * Independent of the instance's pair; the key factory throws on an invalid modulus or
     * exponent.
     */
    public RSAPublicKey getRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * With PKCS#1 v1.5 padding and a 2048-bit key, data may be at most 245 bytes (256 minus 11);
     * longer input makes doFinal throw.
     */
    public byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
