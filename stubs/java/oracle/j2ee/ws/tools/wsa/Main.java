/*
 * Stand-in for Oracle's web services assembler, oracle.j2ee.ws.tools.wsa.Main, as the publisher
 * runs it for -proxywsdl: "-genProxy -wsdl <file or URL> -output <dir> -packageName <package>
 * [-unwrapParameters true] [-httpProxyHost <host> -httpProxyPort <port>]" reads the WSDL (a URL
 * through the HTTP proxy, if one is given) and writes, for each port type P, the JAX-RPC client
 * PClient and the stub PBinding_Stub that it calls into the package below dir. The stub, an
 * oracle.j2ee.ws.client.StubBase, sends the operations as SOAP requests in the WSDL's target
 * namespace (wrapped document parameters unwrapped) to the endpoint, the WSDL's first
 * soap:address unless setEndpoint names another. XML Schema types map to int, short, long, float,
 * double, boolean, java.math.BigDecimal (decimal) and String (any other). writeClients is shared
 * with the SOAP proxy generator stand-in, oracle.j2ee.ws.tools.WsAssmProxyGenerator.
 */
package oracle.j2ee.ws.tools.wsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main {
  public static void mainNoSystemExit(String[] args) {
    Map<String, String> opts = new HashMap<String, String>();
    for (int i = 0; i < args.length; i++)
      if (!"-genProxy".equals(args[i]) && i + 1 < args.length)
        opts.put(args[i], args[++i]);
    String wsdl = opts.get("-wsdl"), host = opts.get("-httpProxyHost");
    try {
      InputStream in;
      if (wsdl.matches("(?i)https?://.*")) {
        String port = opts.get("-httpProxyPort");
        Proxy proxy = host == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP,
          new InetSocketAddress(host, port == null ? 80 : Integer.parseInt(port)));
        in = new URL(wsdl).openConnection(proxy).getInputStream();
      }
      else
        in = new FileInputStream(wsdl);
      DOMParser parser = new DOMParser();
      parser.parse(in);
      in.close();
      writeClients(parser.getDocument().getDocumentElement(), new File(opts.get("-output")),
                   opts.get("-packageName"), false);
    }
    catch (Exception e) {
      System.err.println("wsa: cannot generate a client for " + wsdl + ": " + e);
    }
  }

  /**
   * Writes the client sources for the port types of the WSDL into the package below dir, a SOAP
   * proxy PProxy (with _getSoapURL and _setSoapURL) when soap is true, and returns the files.
   */
  public static List<File> writeClients(Element wsdl, File dir, String pkg, boolean soap)
    throws IOException {
    String tns = wsdl.getAttribute("targetNamespace");
    NodeList addresses = wsdl.getElementsByTagNameNS("*", "address");
    String endpoint = addresses.getLength() == 0 ? "null"
      : quote(((Element) addresses.item(0)).getAttribute("location"));
    Map<String, Element> messages = named(wsdl, "message"), elements = named(wsdl, "element");
    Map<String, String> actions = new HashMap<String, String>();
    NodeList ops = wsdl.getElementsByTagNameNS("*", "operation");
    for (int i = 0; i < ops.getLength(); i++) {
      Element op = (Element) ops.item(i);
      if (op.hasAttribute("soapAction"))
        actions.put(((Element) op.getParentNode()).getAttribute("name"),
                    op.getAttribute("soapAction"));
    }
    if (pkg != null && pkg.length() > 0)
      dir = new File(dir, pkg.replace('.', File.separatorChar));
    dir.mkdirs();
    String head = pkg == null || pkg.length() == 0 ? "" : "package " + pkg + ";\n\n";
    List<File> written = new ArrayList<File>();
    for (Element portType : children(wsdl, "portType")) {
      String name = Character.toUpperCase(portType.getAttribute("name").charAt(0))
        + portType.getAttribute("name").substring(1).replaceAll("\\W", "_");
      String cls = name + (soap ? "Proxy" : "Client"), stub = name + "Binding_Stub";
      String address = "_port._getProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY";
      StringBuilder front = new StringBuilder(head + "/**\n * Client of the web service port type "
        + portType.getAttribute("name") + ".\n */\npublic class " + cls + "\n{\n"
        + "  private " + stub + " _port = new " + stub + "(" + endpoint + ");\n\n"
        + (soap ? "  public String _getSoapURL()\n" : "  public String getEndpoint()\n")
        + "  {\n    return (String) " + address + ");\n  }\n\n"
        + (soap ? "  public void _setSoapURL(String url)\n" : "  public void setEndpoint(String url)\n")
        + "  {\n    " + address.replace("_get", "_set") + ", url);\n  }\n");
      if (!soap)
        front.append("\n  public Object getPort()\n  {\n    return _port;\n  }\n\n"
          + "  public Object getClientTransport() throws java.io.IOException\n  {\n"
          + "    return _port._getClientTransport();\n  }\n");
      StringBuilder back = new StringBuilder(head + "/**\n * Sends the operations of " + cls
        + " as SOAP requests.\n */\npublic class " + stub + " extends oracle.j2ee.ws.client.StubBase\n{\n"
        + "  " + stub + "(String endpoint)\n  {\n    _setProperty(ENDPOINT_ADDRESS_PROPERTY, endpoint);\n  }\n");
      for (Element op : children(portType, "operation")) {
        List<String[]> in = parts(op, "input", messages, elements);
        List<String[]> out = parts(op, "output", messages, elements);
        String type = out.isEmpty() ? "void" : javaType(out.get(0)[1]);
        String sig = "  public " + type + " " + op.getAttribute("name") + "(";
        String args = "", names = "", values = "";
        for (int i = 0; i < in.size(); i++) {
          String p = in.get(i)[0], t = javaType(in.get(i)[1]), sep = i == 0 ? "" : ", ";
          sig += sep + t + " " + p;
          args += sep + p;
          names += sep + quote(p);
          values += sep + (Character.isLowerCase(t.charAt(0)) ? "String.valueOf(" + p + ")" : p);
        }
        sig += ") throws java.rmi.RemoteException\n  {\n";
        front.append("\n" + sig + "    " + (type.equals("void") ? "" : "return ") + "_port."
          + op.getAttribute("name") + "(" + args + ");\n  }\n");
        String call = "_call(" + quote(tns) + ", " + quote(op.getAttribute("name")) + ", "
          + quote(actions.containsKey(op.getAttribute("name")) ? actions.get(op.getAttribute("name")) : "")
          + ", new String[] {" + names + "}, new Object[] {" + values + "})";
        back.append("\n" + sig + "    " + (type.equals("void") ? call : "String result = " + call
          + ";\n    return " + fromText(type)) + ";\n  }\n");
      }
      written.add(write(new File(dir, cls + ".java"), front.append("}\n")));
      written.add(write(new File(dir, stub + ".java"), back.append("}\n")));
    }
    return written;
  }

  /**
   * The name and XML Schema type of each parameter of the operation's input or output message.
   */
  private static List<String[]> parts(Element op, String io, Map<String, Element> messages,
                                      Map<String, Element> elements) {
    List<String[]> parts = new ArrayList<String[]>();
    List<Element> ios = children(op, io);
    Element message = ios.isEmpty() ? null : messages.get(local(ios.get(0).getAttribute("message")));
    for (Element part : message == null ? new ArrayList<Element>() : children(message, "part")) {
      Element e = elements.get(local(part.getAttribute("element")));
      NodeList fields = e == null ? null : e.getElementsByTagNameNS("*", "element");
      for (int i = 0; fields != null && i < fields.getLength(); i++)
        parts.add(new String[] {((Element) fields.item(i)).getAttribute("name"),
                                local(((Element) fields.item(i)).getAttribute("type"))});
      if (e == null)
        parts.add(new String[] {part.getAttribute("name"), local(part.getAttribute("type"))});
      else if (fields.getLength() == 0)
        parts.add(new String[] {e.getAttribute("name"), local(e.getAttribute("type"))});
    }
    return parts;
  }

  private static String javaType(String xsd) {
    if (xsd.matches("int|short|long|float|double|boolean"))
      return xsd;
    return xsd.equals("decimal") ? "java.math.BigDecimal" : "String";
  }

  private static String fromText(String type) {
    if (type.equals("String"))
      return "result";
    if (type.equals("boolean"))
      return "\"true\".equals(result) || \"1\".equals(result)";
    if (type.equals("java.math.BigDecimal"))
      return "result == null ? null : new java.math.BigDecimal(result)";
    String box = type.equals("int") ? "Integer" : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    return box + ".parse" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "(result)";
  }

  /**
   * The elements of the local name whose parent is the definitions or a schema, by name.
   */
  private static Map<String, Element> named(Element wsdl, String localName) {
    Map<String, Element> map = new HashMap<String, Element>();
    NodeList list = wsdl.getElementsByTagNameNS("*", localName);
    for (int i = 0; i < list.getLength(); i++) {
      Node parent = list.item(i).getParentNode();
      if (parent == wsdl || "schema".equals(parent.getLocalName()))
        map.put(((Element) list.item(i)).getAttribute("name"), (Element) list.item(i));
    }
    return map;
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> list = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && localName.equals(n.getLocalName()))
        list.add((Element) n);
    return list;
  }

  private static String local(String qname) {
    return qname.substring(qname.indexOf(':') + 1);
  }

  private static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static File write(File f, CharSequence text) throws IOException {
    Files.write(f.toPath(), text.toString().getBytes("UTF-8"));
    return f;
  }
}
