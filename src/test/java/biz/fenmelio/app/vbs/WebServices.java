package biz.fenmelio.app.vbs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import webservices.WebServicesStub;

/**
 * Starts the web services stand-in in-process on the port the app's URLs name, with a copy of the
 * sample data that a test may change.
 */
public class WebServices extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    File data;

    @Override
    protected void before() throws Exception {
        folder.create();
        data = folder.getRoot();
        for (File file : new File("stubs/webservices/sample").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        start();
    }

    /** Starts the server again on the same data. */
    void start() throws Exception {
        server = WebServicesStub.start(data, 8085);
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop(0);
        }
        folder.delete();
    }

    /** Stops the server, as when it is down. */
    void stop() {
        server.stop(0);
        server = null;
    }

    String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(data, file).toPath()), "UTF-8");
    }

    void write(String file, String content) throws Exception {
        Files.write(new File(data, file).toPath(), content.getBytes("UTF-8"));
    }
}
