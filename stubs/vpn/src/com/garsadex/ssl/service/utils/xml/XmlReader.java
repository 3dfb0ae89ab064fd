// Stand-in for the VPN SDK's XML reader (com.garsadex.ssl.service.utils.xml.XmlReader): an XML
// text becomes nested maps, {root name: content}, where an element with child elements is a map
// of child name to content and any other element is its text.
package com.garsadex.ssl.service.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlReader {

    /** Returns null for null or malformed text. */
    public static Map<String, Object> parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            Map<String, Object> result = new HashMap<String, Object>();
            result.put(root.getTagName(), content(root));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object content(Element element) {
        Map<String, Object> children = new HashMap<String, Object>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.put(((Element) node).getTagName(), content((Element) node));
            }
        }
        if (children.isEmpty()) {
            return element.getTextContent().trim();
        }
        return children;
    }
}
