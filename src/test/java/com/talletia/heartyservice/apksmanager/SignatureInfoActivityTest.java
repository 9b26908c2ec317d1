package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.x509.X509V1CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SignatureInfoActivityTest {

    /** An APK whose signature block, by "CN=Test Signer", carries a counter signature by the same signer. */
    private static String counterSignedApk() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator cert = new X509V1CertificateGenerator();
        cert.setSerialNumber(BigInteger.TEN);
        cert.setIssuerDN(new X500Principal("CN=Test Signer"));
        cert.setSubjectDN(new X500Principal("CN=Test Signer"));
        cert.setNotBefore(new Date(0));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        cert.setPublicKey(keys.getPublic());
        cert.setSignatureAlgorithm("SHA256withRSA");
        Certificate certificate = Certificate.getInstance(cert.generate(keys.getPrivate()).getEncoded());
        SignerIdentifier id = new SignerIdentifier(new IssuerAndSerialNumber(certificate));
        AlgorithmIdentifier sha = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
        SignerInfo counter = new SignerInfo(id, sha, (ASN1Set) null, rsa, new DEROctetString(new byte[] {2}), null);
        SignerInfo signer = new SignerInfo(id, sha, (ASN1Set) null, rsa, new DEROctetString(new byte[] {1}),
                new DERSet(new Attribute(CMSAttributes.counterSignature, new DERSet(counter))));
        SignedData block = new SignedData(new DERSet(sha), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(certificate), null, new DERSet(signer));
        File apk = File.createTempFile("signed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/CERT.RSA"));
            zip.write(new ContentInfo(CMSObjectIdentifiers.signedData, block).getEncoded());
        }
        return apk.getPath();
    }

    /** Installs com.example.bank from the counter-signed APK. */
    private static void installCounterSignedApp() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.bank";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = counterSignedApk();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void showsTheCounterSignersCertificate() throws Exception {
        installCounterSignedApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureInfoActivity.class)
                .putExtra("PackageName", "com.example.bank");
        SignatureInfoActivity screen = Robolectric.buildActivity(SignatureInfoActivity.class, intent).setup().get();

        TextView subject = screen.findViewById(R.id.developer_name);
        AppsTestSupport.waitFor(() -> "CN=Test Signer".equals(subject.getText().toString()));
    }

    @Test
    public void theCounterSignatureListMarksTheCounterSignedApp() throws Exception {
        installCounterSignedApp();
        CounterSignatureActivity screen = Robolectric.buildActivity(CounterSignatureActivity.class).setup().get();
        Object list = screen.getFragmentManager().findFragmentById(R.id.fragment_container);

        AppsTestSupport.waitFor(() -> {
            List<CommonListItem> apps = ReflectionHelpers.getField(list, "mDataBackedListItems");
            return apps.size() == 1 && ((SoftwareListItem) apps.get(0)).isCounterSignature;
        });
    }

    @Test
    public void anAppWithNoCounterSignatureIsDoneWithTheButton() throws Exception {
        File apk = File.createTempFile("plain", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureInfoActivity.class)
                .putExtra("PackageName", "com.example.notes");
        SignatureInfoActivity screen = Robolectric.buildActivity(SignatureInfoActivity.class, intent).setup().get();

        Button done = screen.findViewById(R.id.button_OnOff);
        AppsTestSupport.waitFor(() -> screen.getString(R.string.complete_lable).equals(done.getText().toString()));
        done.performClick();
        assertTrue(screen.isFinishing());
    }
}
