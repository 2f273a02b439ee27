/*
 * Stand-in for Oracle's XML helper oracle.fabric.util.XMLUtil: parses XML text into its root
 * element with the JDK's parser.
 */
package oracle.fabric.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLUtil {
  public static Element elementFromString(String xml) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
    catch (Exception e) {
      throw new IllegalArgumentException("not XML: " + xml, e);
    }
  }
}
