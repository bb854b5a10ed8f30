package com.sylavik.ensenyamentmasies;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Llegeix els llistats XML del servidor (comunicats i agenda).
 */
public class XMLParser {

    /**
     * Torna el cos llegit com a ISO-8859-1: els que el criden en refan els bytes i els llegeixen com a UTF-8.
     */
    public String getXmlFromUrl(String url) {
        return new ServiceHandler().makeServiceCall(url, ServiceHandler.GET, "ISO-8859-1");
    }

    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("XMLParser", "XML no vàlid", e);
            return null;
        }
    }

    /**
     * El text del fill "tag" de l'element, o "" si no en té.
     */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return "";
        }
        return nodes.item(0).getTextContent();
    }
}
