package com.wb.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of a parsed XML response from the server; the root element
 * stands for the whole response.
 */
public class HttpResponse {
    private final Element element;

    public HttpResponse(Element element) {
        this.element = element;
    }

    /** Every element of that name below this one, at any depth. */
    public List getElements(String name) {
        List result = new ArrayList();
        NodeList nodes = element.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(new HttpResponse((Element) nodes.item(i)));
        }
        return result;
    }

    /** The child elements of that name. */
    public List getChildren(String name) {
        List result = new ArrayList();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                result.add(new HttpResponse((Element) n));
            }
        }
        return result;
    }

    public int getChildCount() {
        int count = 0;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                count++;
            }
        }
        return count;
    }

    /** The attribute's value, null when there is none. */
    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /** The index-th text of this element, null when there is none. */
    public String getText(int index) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                    && n.getNodeValue().trim().length() > 0 && index-- == 0) {
                return n.getNodeValue();
            }
        }
        return null;
    }

    public String toXmlString() {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return "<" + element.getNodeName() + "/>";
        }
    }
}
