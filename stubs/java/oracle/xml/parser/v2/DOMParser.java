/*
 * Stand-in for Oracle's XML parser, oracle.xml.parser.v2.DOMParser: parses a document with the
 * JDK's own (namespace-aware) DOM parser and hands it out as an XMLDocument.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DOMParser {
  private XMLDocument m_document;

  public void parse(InputStream in) throws IOException, SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      m_document = new XMLDocument(factory.newDocumentBuilder().parse(in));
    }
    catch (ParserConfigurationException e) {
      throw new IOException(e);
    }
  }

  public XMLDocument getDocument() {
    return m_document;
  }
}
