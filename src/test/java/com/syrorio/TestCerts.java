package com.syrorio;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Certificates made with the JDK's keytool, once per test run, in a temporary folder:
 * ca.p12 (alias "ca", a self-signed CA), ca.der and ca.pem (its certificate), and user.p12
 * (alias "user": a key whose certificate user.pem is signed by the CA, chain user then CA).
 * All passwords are PASSWORD.
 */
public final class TestCerts
{
	public static final String PASSWORD = "secret";
	public static final String CA_DN =
		"CN=Test CA, OU=Security, O=Example Org, L=Springfield, ST=Oregon, C=US, EMAILADDRESS=ca@example.com";
	public static final String USER_DN = "CN=Client One, O=Example Org, C=US";

	private static File g_dir;

	public static synchronized File dir() throws Exception
	{
		if (g_dir == null)
		{
			// deleteOnExit deletes in the reverse order of registration, so the folder, registered
			// first, goes after its files.
			File dir = Files.createTempDirectory("testcerts").toFile();
			dir.deleteOnExit();
			keytool(dir, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", CA_DN,
				"-ext", "bc:c", "-validity", "30", "-keystore", "ca.p12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(new File(dir, "ca.p12")), PASSWORD.toCharArray());
			byte[] der = ks.getCertificate("ca").getEncoded();
			Files.write(new File(dir, "ca.der").toPath(), der);
			Files.write(new File(dir, "ca.pem").toPath(), ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n").getBytes());
			keytool(dir, "-genkeypair", "-alias", "user", "-keyalg", "RSA", "-keysize", "2048", "-dname", USER_DN,
				"-validity", "30", "-keystore", "user.p12");
			// The user key is signed by the CA through a request and gencert.
			keytool(dir, "-certreq", "-alias", "user", "-keystore", "user.p12", "-file", "user.csr");
			keytool(dir, "-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-infile", "user.csr",
				"-outfile", "user.pem", "-validity", "30");
			// The CA goes in first so the signed reply for "user" can be chained to it; -noprompt
			// accepts it without asking.
			keytool(dir, "-importcert", "-noprompt", "-alias", "ca", "-keystore", "user.p12", "-file", "ca.pem");
			// Replaces the self-signed user certificate with the chain user then CA.
			keytool(dir, "-importcert", "-alias", "user", "-keystore", "user.p12", "-file", "user.pem");
			for (File f : dir.listFiles())
				f.deleteOnExit();
			// Set only after every step succeeded, so after a failure the next call starts over in
			// a new folder.
			g_dir = dir;
		}
		return g_dir;
	}

	public static File file(String name) throws Exception
	{
		return new File(dir(), name);
	}

	/** Runs keytool in dir on PKCS#12 stores with PASSWORD; fails on a non-zero exit. */
	public static void keytool(File dir, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.add("-J-XX:TieredStopAtLevel=1");   // starts faster
		cmd.addAll(Arrays.asList(args));
		// Every command gets the PKCS12 store type and PASSWORD.
		cmd.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// All output is read before waiting, so keytool never blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool " + args[0] + " failed: " + out);
	}
}
