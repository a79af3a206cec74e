package support;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

/** Starts the server stand-in (stubs/server) as its own process, once per JVM, and calls its test paths. */
public final class StandIn {
  private static Process process;

  private StandIn() {}

  public static synchronized void start() throws Exception {
    if (process != null) return;
    File data = Files.createTempDirectory("standin").toFile();
    process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dstandin.address=" + System.getProperty("standin.address"), "--add-opens", "jdk.httpserver/sun.net.httpserver=ALL-UNNAMED", "-cp", System.getProperty("standin.cp"), "server.StandInServer",
        System.getProperty("standin.keystore"), System.getProperty("standin.data"), data.getPath())
        .redirectErrorStream(true).start();
    Process started = process;
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      started.destroy();
      try {
        started.waitFor();
      } catch (InterruptedException ignored) {
        // the JVM is exiting anyway
      }
    }));
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    for (String line; (line = out.readLine()) != null; ) {
      if (line.startsWith("stand-in server ready")) return;
    }
    throw new IllegalStateException("stand-in server did not start");
  }

  /** POSTs a JSON body to one of the stand-in's /__test/ paths and returns the reply. */
  public static String admin(String path, String json) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("https://api-test.example/__test/" + path).openConnection();
    c.setRequestMethod(json == null ? "GET" : "POST");
    if (json != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
    }
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /** What the stand-in recorded (uploads, domain reports, module enters...). */
  public static JSONObject records() throws Exception {
    return new JSONObject(admin("records", null)).getJSONObject("data");
  }
}
