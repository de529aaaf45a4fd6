// Stand-in for the app's back end: the TLS certificate for localhost, its trust store and the host name check.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Makes a key pair and a certificate for localhost (SAN DNS:localhost, IP:127.0.0.1) with keytool,
 * and a trust store holding that certificate for the JVM that runs the app
 * (-Djavax.net.ssl.trustStore). The files go to the folder named by the system property
 * backend.dir, else target/backend-tls when ./target exists, else a temp folder.
 */
final class Tls {

    static final String PASSWORD = "changeit";
    private static final String ALIAS = "backend";

    private static File dir;
    private static File keyStore;
    private static File trustStore;

    private Tls() {
    }

    static synchronized SSLContext serverContext() throws Exception {
        make();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static synchronized String trustStorePath() {
        try {
            make();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the trust store", e);
        }
        return trustStore.getAbsolutePath();
    }

    private static void make() throws Exception {
        if (trustStore != null && trustStore.isFile() && keyStore.isFile()) {
            return;
        }
        dir = folder();
        keyStore = new File(dir, "backend-keystore.p12");
        trustStore = new File(dir, "backend-truststore.jks");
        File cert = new File(dir, "backend.crt");
        keyStore.delete();
        trustStore.delete();
        cert.delete();
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", keyStore.getAbsolutePath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keyStore.getAbsolutePath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", cert.getAbsolutePath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getAbsolutePath(),
                "-keystore", trustStore.getAbsolutePath(), "-storetype", "JKS", "-storepass", PASSWORD);
        BackEnd.log("TLS certificate for localhost in " + keyStore + ", trust store " + trustStore);
    }

    private static File folder() throws IOException {
        String prop = System.getProperty("backend.dir");
        File f;
        if (prop != null && prop.length() > 0) {
            f = new File(prop);
        } else if (new File("target").isDirectory()) {
            f = new File("target", "backend-tls");
        } else {
            f = File.createTempFile("backend-tls", "");
            f.delete();
        }
        if (!f.isDirectory() && !f.mkdirs()) {
            throw new IOException("cannot make " + f);
        }
        return f;
    }

    private static void keytool(String... args) throws Exception {
        String home = System.getenv("JAVA_HOME");
        File tool = home != null && home.length() > 0 ? new File(home, "bin/keytool") : null;
        if (tool == null || !tool.isFile()) {
            tool = new File(System.getProperty("java.home"), "bin/keytool");
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add(tool.getAbsolutePath());
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = Util.readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + new String(out, "UTF-8"));
        }
    }

    /**
     * Checks the host against the subjectAltName entries of the peer certificate, as Android's
     * verifier does: an IP address against the IP entries, a name against the DNS entries (one
     * leading "*." label allowed). No common name fallback; anything else fails.
     */
    static final HostnameVerifier VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            try {
                Certificate[] chain = session.getPeerCertificates();
                return chain.length > 0 && chain[0] instanceof X509Certificate
                        && matches(host, (X509Certificate) chain[0]);
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
        }
    };

    static void installHostnameVerifier() {
        HttpsURLConnection.setDefaultHostnameVerifier(VERIFIER);
    }

    static boolean matches(String host, X509Certificate cert) {
        if (host == null || host.length() == 0) {
            return false;
        }
        Collection<List<?>> names;
        try {
            names = cert.getSubjectAlternativeNames();
        } catch (Exception e) {
            return false;
        }
        if (names == null) {
            return false;
        }
        boolean ip = isIpLiteral(host);
        String h = host.toLowerCase(Locale.US);
        if (h.endsWith(".")) {
            h = h.substring(0, h.length() - 1);
        }
        for (List<?> entry : names) {
            if (entry.size() < 2 || !(entry.get(0) instanceof Integer)) {
                continue;
            }
            int type = (Integer) entry.get(0);
            String value = String.valueOf(entry.get(1));
            if (ip && type == 7) {
                try {
                    if (InetAddress.getByName(host).equals(InetAddress.getByName(value))) {
                        return true;
                    }
                } catch (Exception e) {
                    // not an address
                }
            } else if (!ip && type == 2 && dnsMatches(h, value.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static boolean dnsMatches(String host, String pattern) {
        if (pattern.endsWith(".")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        if (!pattern.startsWith("*.")) {
            return host.equals(pattern);
        }
        String suffix = pattern.substring(1);
        if (!host.endsWith(suffix) || pattern.indexOf('*', 1) >= 0) {
            return false;
        }
        String label = host.substring(0, host.length() - suffix.length());
        return label.length() > 0 && label.indexOf('.') < 0;
    }

    private static boolean isIpLiteral(String host) {
        if (host.indexOf(':') >= 0) {
            return true;
        }
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
