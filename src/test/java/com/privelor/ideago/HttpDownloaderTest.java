/*
 * Checks HttpDownloader against a JDK HttpServer that serves one fixed two-line text at
 * /words.txt; any other path gets the server's 404. Each test runs against a fresh server on a
 * free loopback port, and the server is stopped afterwards.
 */
package com.privelor.ideago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HttpDownloader against a server on this machine's loopback address. */
public class HttpDownloaderTest {
	private HttpServer server;
	private String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/words.txt", exchange -> {
			byte[] body = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent, so the response carries a fixed length rather than
			// chunks.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void textComesBackWithItsLinesJoined() throws Exception {
		HttpDownloader downloader = new HttpDownloader();
		// downloadText drops the line breaks, while the raw stream below keeps them.
		assertEquals("first linesecond line", downloader.downloadText(base + "/words.txt"));
		try (InputStream in = downloader.getInputStreamFormUrl(base + "/words.txt")) {
			assertEquals("first line", new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")[0]);
		}
		// For an unserved path downloadText returns null rather than any text.
		assertNull(downloader.downloadText(base + "/missing.txt"));
	}

	@Test
	public void downloadFileSavesWhatTheUrlServes() throws Exception {
		HttpDownloader downloader = new HttpDownloader();
		// The books directory does not exist yet, so downloadFile has to create it; it returns 0
		// on success and -1 for the 404 below.
		File dir = new File(folder.getRoot(), "books");
		assertEquals(0, downloader.downloadFile(base + "/words.txt", dir.getPath(), "words.txt"));
		assertEquals("first line\nsecond line\n",
				new String(Files.readAllBytes(new File(dir, "words.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(-1, downloader.downloadFile(base + "/missing.txt", dir.getPath(), "missing.txt"));
	}
}
