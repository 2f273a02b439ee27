/*
 * Runs the program's web-service call-out against a WSDL file or URL and checks what it writes and
 * loads: the client, the Java wrapper, the PL/SQL call specs, the grant and revoke scripts,
 * plsql_proxy.jar and the database calls it records. Each test gets its own temporary directory
 * and a local HTTP server on a free port. The server's handler records every request in m_requests
 * and answers either a SOAP add response or the WSDL text. The compiled wrapper is loaded with a
 * URLClassLoader and pointed at that server, so a call to add0 goes through the generated client
 * and returns the sum. One test calls JarUtil directly to show that failing jar updates throw
 * IOException and leave the jar's entries as they were.
 */
package oracle.j2ee.ws.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpServer;
import oracle.j2ee.ws.db.util.JarUtil;
import oracle.j2ee.ws.db.util.Util;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Web-service call-out: a client of a WSDL with two operations, its Java wrapper, the PL/SQL call
 * specs and plsql_proxy.jar, written and loaded into a fresh stand-in as a user runs the program.
 */
class ProxyWsdlTest extends StandIn
{
  /**
   * Declares add with two ints and echo with a string on one port type. Tests that pass -endpoint
   * check that the wrapper holds their endpoint, not this soap:address location. The server also
   * answers with this text when a WSDL is fetched through it.
   */
  static final String WSDL = "<definitions targetNamespace='urn:calc' xmlns='http://schemas.xmlsoap.org/wsdl/'"
    + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:tns='urn:calc' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
    + "<message name='addIn'><part name='a' type='xsd:int'/><part name='b' type='xsd:int'/></message>"
    + "<message name='addOut'><part name='sum' type='xsd:int'/></message>"
    + "<message name='echoIn'><part name='text' type='xsd:string'/></message>"
    + "<message name='echoOut'><part name='text' type='xsd:string'/></message>"
    + "<portType name='Calc'><operation name='add'><input message='tns:addIn'/><output message='tns:addOut'/></operation>"
    + "<operation name='echo'><input message='tns:echoIn'/><output message='tns:echoOut'/></operation></portType>"
    + "<service name='CalcService'><port name='CalcPort'><soap:address location='http://ws.example.com/calc'/></port>"
    + "</service></definitions>";

  /**
   * JUnit makes a new directory for each test; it holds the db directory, the out directory and
   * calc.wsdl.
   */
  @TempDir
  File m_dir;

  /**
   * Created and started in start(), stopped in stop(), so each test has a server of its own.
   */
  HttpServer m_server;
  /**
   * Each entry is the request URI, a space, then the body; tests read index 0 as the first request
   * the server saw.
   */
  List<String> m_requests = new ArrayList<>();

  /** A web service whose add answers the sum, and which serves the WSDL at any other path. */
  @BeforeEach
  void start() throws Exception
  {
    // Sets the system property to a db directory under this test's temporary directory, so tests
    // do not share one path.
    System.setProperty("oracle.standin.dir", new File(m_dir, "db").getPath());
    m_out = new File(m_dir, "out");
    Files.writeString(new File(m_dir, "calc.wsdl").toPath(), WSDL);
    // Port 0 lets the system choose a free port, which tests read back with
    // getAddress().getPort(); a backlog of 0 takes the system default.
    m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    m_server.createContext("/", x -> {
      // A GET has an empty body, so its entry ends in a bare space, as the check on the proxied
      // WSDL request expects.
      String request = new String(x.getRequestBody().readAllBytes());
      m_requests.add(x.getRequestURI() + " " + request);
      // A body containing <a>2</a><b>40</b> matches, and the reply is an addResponse with sum 42.
      // Any body without the pair, including an empty GET body, gets the WSDL.
      Matcher m = Pattern.compile("<a>(\\d+)</a><b>(\\d+)</b>").matcher(request);
      String answer = !m.find() ? WSDL : "<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'>"
        + "<e:Body><m:addResponse xmlns:m='urn:calc'><sum>"
        + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2))) + "</sum></m:addResponse></e:Body></e:Envelope>";
      // The string length serves as the byte count because every character in both answers is
      // ASCII.
      x.sendResponseHeaders(200, answer.length());
      x.getResponseBody().write(answer.getBytes());
      x.close();
    });
    m_server.start();
    // the database holds the JAX-RPC client runtime, not the SOAP one
    insert("ALL_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS)"
           + " VALUES ('SYS', 'javax/xml/rpc/Call', 'JAVA CLASS', 'VALID')");
  }

  @AfterEach
  void stop() { m_server.stop(0); }

  /**
   * Lists the entry names in the order the JarFile stream yields them; the try closes the jar
   * before the list is returned.
   */
  static List<String> entries(File jar) throws Exception
  {
    try (JarFile j = new JarFile(jar)) {
      List<String> names = new ArrayList<>();
      j.stream().forEach(e -> names.add(e.getName()));
      return names;
    }
  }

  @Test
  void jaxrpcClientWrapperAndCallSpecs() throws Exception
  {
    // the class path as `java -jar target/backend.jar` gives it, relative to the working directory
    String classPath = System.getProperty("java.class.path");
    // The working directory, against which each class path entry is made relative.
    File here = new File("").getAbsoluteFile();
    // Rewrites every entry of java.class.path as a path relative to the working directory. The
    // finally block below restores the original even when publish throws, so later tests see the
    // usual class path.
    System.setProperty("java.class.path", Arrays.stream(classPath.split(File.pathSeparator))
      .map(e -> here.toPath().relativize(new File(e).getAbsoluteFile().toPath()).toString())
      .collect(Collectors.joining(File.pathSeparator)));
    String out;
    try {
      out = publish("-proxywsdl=" + new File(m_dir, "calc.wsdl"), "-package=ws",
                    "-endpoint=http://localhost:8080/calc");
    }
    finally {
      System.setProperty("java.class.path", classPath);
    }
    // The program's output is the failure message, so a non-zero status shows what went wrong.
    assertEquals(0, m_status[0], out);
    // the client, compiled with this JDK
    assertTrue(new File(m_out, "classes/ws/CalcClient.class").exists(), out);
    String wrapper = read("src/ws/CalcClientJPub.java");
    assertTrue(wrapper.contains("m_endpoint.setEndpoint(\"http://localhost:8080/calc\");"), wrapper);
    assertTrue(wrapper.contains("__srcRt_0 = m_endpoint.echo(_srcPt_0);"), wrapper);
    String specs = read("plsql_wrapper.sql");
    // The operation add is published as add0, both in the call spec and as the wrapper's static
    // method that add() invokes.
    assertTrue(specs.contains("FUNCTION add0(a_  NUMBER, b_  NUMBER) RETURN NUMBER"), specs);
    assertTrue(specs.contains("name 'ws.CalcClientJPub.echo(java.lang.String) return java.lang.String'"), specs);
    assertTrue(entries(new File(m_out, "plsql_proxy.jar")).containsAll(Arrays.asList(
      "ws/CalcClient.java", "ws/CalcBinding_Stub.java", "ws/CalcClientJPub.java")));
    // ORDER BY 2 sorts on OBJECT_TYPE, so PACKAGE comes before PACKAGE BODY; the query returns one
    // line per row.
    assertEquals("JPUB_PLSQL_WRAPPER PACKAGE\nJPUB_PLSQL_WRAPPER PACKAGE BODY\n",
                 query("SELECT OBJECT_NAME, OBJECT_TYPE FROM USER_OBJECTS ORDER BY 2"));
    // The last recorded call's arguments end with the jar name, so loading plsql_proxy.jar comes
    // after the other recorded calls.
    assertTrue(query("SELECT NAME, ARGUMENTS FROM SYS.DBMS_JAVA_CALLS")
               .endsWith("plsql_proxy.jar'\n"));
    // the revoke script takes back each permission that the grant script gives
    String revoke = read("plsql_revoke.sql");
    // For each line beginning dbms_java.grant_permission, the same line with every grant_ turned
    // into revoke_ must appear in the revoke script.
    for (String grant : read("plsql_grant.sql").split("\n"))
      if (grant.startsWith("dbms_java.grant_permission"))
        assertTrue(revoke.contains(grant.replace("grant_", "revoke_")), grant);

    // the wrapper compiles against the client runtime and calls the service
    String cp = location(Util.class) + File.pathSeparator
      + location(javax.xml.rpc.Stub.class) + File.pathSeparator + m_out + "/classes";
    // The compiler returns 0 on success; the null streams make it use the standard input, output
    // and error.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", m_out + "/classes",
      "-cp", cp, m_out + "/src/ws/CalcClientJPub.java"));
    // 2 plus 40 sent to the local service comes back as 42.
    assertEquals(42, add(new File(m_out, "classes"), "ws.CalcClientJPub"));
  }

  /** Points the wrapper at the test's service and has it add 2 and 40. */
  Object add(File classes, String wrapper) throws Exception
  {
    // The loader sees only the classes directory. Its parent is the system class loader, which
    // supplies the client runtime from the test's class path. The try closes it.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()})) {
      Class<?> c = loader.loadClass(wrapper);
      // The static setEndpoint, invoked with a null receiver, replaces the endpoint written into
      // the wrapper with this server's real port.
      c.getMethod("setEndpoint", String.class)
        .invoke(null, "http://localhost:" + m_server.getAddress().getPort() + "/calc");
      // The int result comes back boxed, so callers compare it with assertEquals(42, ...).
      return c.getMethod("add0", int.class, int.class).invoke(null, 2, 40);
    }
    finally {
      // Runs even when the call throws, so a failure also shows every request the server recorded.
      assertTrue(m_requests.get(0).contains("<m:add xmlns:m=\"urn:calc\"><a>2</a><b>40</b></m:add>"),
                 m_requests.toString());
    }
  }

  @Test
  void jarUpdatesThatFailAreReported() throws Exception
  {
    // plsql_proxy.jar is made so; a repeated entry and a missing file reach JarUtil by direct calls
    File b = new File(m_dir, "B.java");
    Files.writeString(b.toPath(), "class B {}");
    File jar = new File(m_dir, "p.jar");
    // Makes p.jar holding B.java under ws, the layout that plsql_proxy.jar has.
    JarUtil.createNewJar(b, "ws", jar, false);
    // Adding B.java under ws again would repeat an existing entry, and the call throws.
    assertThrows(IOException.class, () -> JarUtil.addJar(jar, new String[] {"ws"}, new File[] {b}));
    // The file to add does not exist, and the call throws.
    assertThrows(IOException.class, () -> JarUtil.updateJar(jar, "ws", new File(m_dir, "none.java")));
    // After both failures the jar still holds exactly its manifest and the one entry it was made
    // with.
    assertEquals(Arrays.asList("META-INF/MANIFEST.MF", "ws/B.java"), entries(jar));
  }

  @Test
  void soapWrapperCallsTheService() throws Exception
  {
    String out = publish("-proxywsdl=" + new File(m_dir, "calc.wsdl"), "-proxyopts=soap",
                         "-endpoint=https://ws.example.com:8443/calc", "-sysuser=sys/manager");
    assertEquals(0, m_status[0], out);
    // Without -package the wrapper source is written at the top of the output directory.
    assertTrue(read("CalcProxyJPub.java").contains("m_port._setSoapURL(\"https://ws.example.com:8443/calc\");"));
    // With -proxyopts=soap the jar holds compiled classes, where the JAX-RPC jar holds the
    // sources.
    assertTrue(entries(new File(m_out, "plsql_proxy.jar")).containsAll(Arrays.asList(
      "CalcProxy.class", "CalcBinding_Stub.class", "CalcProxyJPub.class")));
    // the SOAP client runtime is missing, so it is loaded before the proxy
    String calls = query("SELECT NAME, ARGUMENTS FROM SYS.DBMS_JAVA_CALLS");
    // The recorded load of dbwsclient.jar from the library directory, with the options shown, is
    // the runtime loaded before the proxy.
    assertTrue(calls.contains("'-genmissing -noverify -r " + Util.getJPubLibDir() + "dbwsclient.jar '"), calls);
    // The connect and resolve SocketPermission for SCOTT names every host.
    assertTrue(calls.contains("'SCOTT', 'SYS:java.net.SocketPermission', '*', 'connect,resolve'"), calls);
    // The classes are at the top of m_out, so the loader is rooted there rather than at classes.
    assertEquals(42, add(m_out, "CalcProxyJPub"));

    // the client runtime named as given
    publish("-proxywsdl=" + new File(m_dir, "calc.wsdl"), "-proxyopts=soap", "-sysuser=sys/manager",
            "-dbwsclient=MyClient.jar");
    // With -dbwsclient the load names MyClient.jar instead of the default runtime.
    assertTrue(query("SELECT NAME, ARGUMENTS FROM SYS.DBMS_JAVA_CALLS").contains("MyClient.jar '"));
  }

  @Test
  void wsdlThroughTheHttpProxy() throws Exception
  {
    // The test server is also the HTTP proxy, so a fetch of the WSDL URL through it arrives here.
    int port = m_server.getAddress().getPort();
    String out = publish("-proxywsdl=http://wsdl.example.com/calc?wsdl", "-httpproxy=localhost:" + port,
                         "-sysuser=sys/manager");
    assertEquals(0, m_status[0], out);
    // A proxied request carries the absolute URL as its URI, and its empty body leaves the
    // trailing space.
    assertEquals("http://wsdl.example.com/calc?wsdl ", m_requests.get(0));
    // without -package the client is in genproxy; the wrapper sets the proxy in the database
    String wrapper = read("src/genproxy/CalcClientJPub.java");
    assertTrue(wrapper.contains("System.setProperty(\"http.proxyHost\",\"localhost\");"), wrapper);
    String calls = query("SELECT NAME, ARGUMENTS FROM SYS.DBMS_JAVA_CALLS");
    // In this JAX-RPC run nothing loads dbwsclient.jar.
    assertFalse(calls.contains("dbwsclient.jar"), calls);

    // a WSDL that cannot be read gives no client
    m_out = new File(m_dir, "none");
    out = publish("-proxywsdl=" + new File(m_dir, "none.wsdl"), "-package=ws");
    // A missing WSDL file makes the run end with status 1.
    assertEquals(1, m_status[0], out);
    assertTrue(out.contains("no webservice client generated"), out);
  }
}
