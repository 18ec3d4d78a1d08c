/*
 * Stand-in for the game server's photo upload page, up/doUpload.asp: a small HTTP server on
 * 127.0.0.1 port 80 that takes the multipart POST, keeps each part's file under its part name
 * in the folder it is given, and answers with one line.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

public class UploadPage {
	private final HttpServer server;

	/** Starts answering at http://127.0.0.1/up/doUpload.asp, keeping the files in folder. */
	public UploadPage(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/up/doUpload.asp", exchange -> {
			String answer = "OK";
			int status = 200;
			try {
				FileItemIterator parts = new FileUpload().getItemIterator(request(exchange));
				while (parts.hasNext()) {
					FileItemStream part = parts.next();
					Files.copy(part.openStream(), new File(folder, part.getFieldName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (Exception e) {
				answer = "FAILED " + e.getMessage();
				status = 400;
			}
			byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static RequestContext request(final HttpExchange exchange) {
		return new RequestContext() {
			public String getCharacterEncoding() {
				return null;
			}

			public String getContentType() {
				return exchange.getRequestHeaders().getFirst("Content-Type");
			}

			@Deprecated
			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		};
	}
}
