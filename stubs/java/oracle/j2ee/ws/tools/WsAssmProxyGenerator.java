/*
 * Stand-in for Oracle's web services assembler's SOAP proxy generator,
 * oracle.j2ee.ws.tools.WsAssmProxyGenerator, as the publisher runs it for -proxyopts=soap: the
 * configuration document names the WSDL file (proxy-gen/wsdl-location) and the output directory
 * (proxy-gen/proxy-dir); clientGenerate writes, for each port type P, the SOAP proxy PProxy
 * (_getSoapURL, _setSoapURL and the operations) and its stub into that directory, in no package,
 * and compiles them there with the JDK's compiler; the sources stay only when the option
 * include-source is true. The clients are those of the assembler stand-in, wsa.Main.
 */
package oracle.j2ee.ws.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.tools.ToolProvider;

import oracle.j2ee.ws.tools.wsa.Main;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsAssmProxyGenerator {
  private final Element m_config;

  public WsAssmProxyGenerator(XMLDocument config) {
    m_config = config.getDocumentElement();
  }

  public void clientGenerate() throws Exception {
    File dir = new File(text("proxy-dir"));
    DOMParser parser = new DOMParser();
    try (FileInputStream in = new FileInputStream(text("wsdl-location"))) {
      parser.parse(in);
    }
    List<File> sources = Main.writeClients(parser.getDocument().getDocumentElement(), dir, null, true);
    String[] args = new String[sources.size() + 4];
    args[0] = "--release";
    args[1] = "8";
    args[2] = "-d";
    args[3] = dir.getPath();
    for (int i = 0; i < sources.size(); i++)
      args[i + 4] = sources.get(i).getPath();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    if (ToolProvider.getSystemJavaCompiler().run(null, err, err, args) != 0)
      throw new IOException("cannot compile the SOAP proxy: " + err);
    NodeList options = m_config.getElementsByTagName("option");
    for (int i = 0; i < options.getLength(); i++)
      if (((Element) options.item(i)).getAttribute("name").equals("include-source")
          && options.item(i).getTextContent().trim().equals("true"))
        return;
    for (File source : sources)
      source.delete();
  }

  private String text(String name) {
    return m_config.getElementsByTagName(name).item(0).getTextContent().trim();
  }
}
