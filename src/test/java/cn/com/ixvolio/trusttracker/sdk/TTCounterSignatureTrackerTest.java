package cn.com.ixvolio.trusttracker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.ixvolio.trusttracker.exception.InvalidRSADataException;

import jdk.security.jarsigner.JarSigner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.x509.X509V1CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

@RunWith(RobolectricTestRunner.class)
public class TTCounterSignatureTrackerTest {

    private static File unsignedApk() throws Exception {
        File apk = File.createTempFile("unsigned", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
        }
        return apk;
    }

    /** Signs an APK with a new self-signed "CN=Test Signer" key; returns the key pair. */
    private static KeyPair sign(File unsigned, File signed) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator cert = new X509V1CertificateGenerator();
        cert.setSerialNumber(BigInteger.TEN);
        cert.setIssuerDN(new X500Principal("CN=Test Signer"));
        cert.setSubjectDN(new X500Principal("CN=Test Signer"));
        cert.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        cert.setPublicKey(keys.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate certificate = cert.generate(keys.getPrivate());
        JarSigner signer = new JarSigner.Builder(keys.getPrivate(), CertificateFactory.getInstance("X.509")
                .generateCertPath(Collections.singletonList(certificate))).build();
        try (ZipFile in = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(signed)) {
            signer.sign(in, out);
        }
        return keys;
    }

    /** Adds to the signature block a counter signature over signedOver, made with the signer's key. */
    private static byte[] counterSign(byte[] rsa, KeyPair keys, byte[] signedOver) throws Exception {
        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(rsa));
        SignedData data = SignedData.getInstance(info.getContent());
        SignerInfo signer = SignerInfo.getInstance(data.getSignerInfos().getObjectAt(0));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(signedOver == null ? signer.getEncryptedDigest().getOctets() : signedOver);
        SignerInfo counter = new SignerInfo(signer.getSID(), new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                (ASN1Set) null, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
                new DEROctetString(signature.sign()), null);
        SignerInfo counterSigned = new SignerInfo(signer.getSID(), signer.getDigestAlgorithm(),
                signer.getAuthenticatedAttributes(), signer.getDigestEncryptionAlgorithm(), signer.getEncryptedDigest(),
                new DERSet(new Attribute(CMSAttributes.counterSignature, new DERSet(counter))));
        return new ContentInfo(info.getContentType(), new SignedData(data.getDigestAlgorithms(),
                data.getEncapContentInfo(), data.getCertificates(), data.getCRLs(), new DERSet(counterSigned))).getEncoded();
    }

    @Test
    public void signedApkGivesItsSignerCertificateAndCounterSignatures() throws Exception {
        File apk = File.createTempFile("signed", ".apk");
        KeyPair keys = sign(unsignedApk(), apk);
        byte[] rsa = TTCounterSignatureTracker.readRSAFile(apk.getPath());

        TTCounterSignatureVerifier plain = new TTCounterSignatureVerifier(rsa);
        assertEquals("CN=Test Signer", plain.getSignerCertificate().getSubject());
        assertEquals("A", plain.getSignerCertificate().getSerial());
        assertFalse(plain.hasCounterSignature());

        TTCounterSignatureVerifier counter = new TTCounterSignatureVerifier(counterSign(rsa, keys, null));
        assertTrue(counter.hasCounterSignature());
        assertTrue(counter.verifyCounterSignature());
        List<TTCounterSignatureInfo> infos = counter.getCounterSignatureInfos();
        assertEquals("CN=Test Signer", infos.get(0).getSignerCertificate().getIssuer());

        assertFalse(new TTCounterSignatureVerifier(counterSign(rsa, keys, new byte[]{9})).verifyCounterSignature());
    }

    @Test
    public void unsignedApkGivesInvalidRsaData() throws Exception {
        try {
            TTCounterSignatureTracker.readRSAFile(unsignedApk().getPath());
            fail();
        } catch (InvalidRSADataException expected) {
        }
    }

    /** Counts this process's open file handles on file. */
    private static int openHandles(File file) throws IOException {
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) {
                    count++;
                }
            } catch (IOException gone) {
            }
        }
        return count;
    }

    @Test
    public void readingTheSignatureLeavesTheApkClosed() throws Exception {
        File signed = File.createTempFile("signed", ".apk");
        sign(unsignedApk(), signed);
        File unsigned = unsignedApk();
        TTCounterSignatureTracker.readRSAFile(signed.getPath());
        try {
            TTCounterSignatureTracker.readRSAFile(unsigned.getPath());
            fail();
        } catch (InvalidRSADataException expected) {
        }
        assertEquals(0, openHandles(signed) + openHandles(unsigned));
    }
}
