/*
 * Stand-in for Oracle's XML parser's document, oracle.xml.parser.v2.XMLDocument: the JDK's DOM
 * document that DOMParser read, with the member the web services assembler stand-in reads.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLDocument {
  private final Document m_document;

  XMLDocument(Document document) {
    m_document = document;
  }

  public Element getDocumentElement() {
    return m_document.getDocumentElement();
  }
}
