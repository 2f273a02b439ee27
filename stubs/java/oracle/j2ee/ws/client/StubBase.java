/*
 * Stand-in for the base class of Oracle's web service client stubs,
 * oracle.j2ee.ws.client.StubBase: a javax.xml.rpc.Stub whose properties (the endpoint address,
 * user name and password among them) go with each call. _call sends an operation as a SOAP 1.1
 * request (an element named after the operation in the service's namespace, one child element
 * per parameter that is not null) by HTTP POST to the endpoint address, with basic authentication
 * when a user name is set, and returns the text of the response's result element (the first
 * child of the first element in the body), or throws a RemoteException with a SOAP fault's text.
 */
package oracle.j2ee.ws.client;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Stub;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class StubBase implements Stub {
  private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
  private final Hashtable m_properties = new Hashtable();

  public void _setProperty(String name, Object value) {
    if (value == null)
      m_properties.remove(name);
    else
      m_properties.put(name, value);
  }

  public Object _getProperty(String name) {
    return m_properties.get(name);
  }

  public Iterator _getPropertyNames() {
    return m_properties.keySet().iterator();
  }

  public HttpURLConnection _getClientTransport() throws java.io.IOException {
    HttpURLConnection c = (HttpURLConnection)
      new URL((String) _getProperty(ENDPOINT_ADDRESS_PROPERTY)).openConnection();
    if (_getProperty(USERNAME_PROPERTY) != null)
      c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
        (_getProperty(USERNAME_PROPERTY) + ":" + _getProperty(PASSWORD_PROPERTY)).getBytes("UTF-8")));
    return c;
  }

  protected String _call(String namespace, String operation, String action, String[] names,
                         Object[] values) throws RemoteException {
    StringBuilder request = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body><m:" + operation
      + " xmlns:m=\"" + namespace + "\">");
    for (int i = 0; i < names.length; i++)
      if (values[i] != null)
        request.append("<" + names[i] + ">" + values[i].toString().replace("&", "&amp;")
                       .replace("<", "&lt;") + "</" + names[i] + ">");
    request.append("</m:" + operation + "></soap:Body></soap:Envelope>");
    try {
      HttpURLConnection c = _getClientTransport();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
      c.setRequestProperty("SOAPAction", "\"" + action + "\"");
      try (OutputStream out = c.getOutputStream()) {
        out.write(request.toString().getBytes("UTF-8"));
      }
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Document d = f.newDocumentBuilder()
        .parse(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
      NodeList fault = d.getElementsByTagNameNS("*", "faultstring");
      if (fault.getLength() > 0)
        throw new RemoteException(fault.item(0).getTextContent());
      Node result = d.getElementsByTagNameNS(ENVELOPE, "Body").item(0);
      for (int i = 0; result != null && i < 2; i++)
        for (result = result.getFirstChild();
             result != null && result.getNodeType() != Node.ELEMENT_NODE; )
          result = result.getNextSibling();
      return result == null ? null : result.getTextContent();
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new RemoteException(operation + " at " + _getProperty(ENDPOINT_ADDRESS_PROPERTY) + ": " + e, e);
    }
  }
}
