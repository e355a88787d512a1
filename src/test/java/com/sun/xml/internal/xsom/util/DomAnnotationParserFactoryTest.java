/*
 * Checks that with DomAnnotationParserFactory set on an XSOM parser, an element's xs:annotation is
 * handed back as a DOM Element. It parses an inline schema with target namespace urn:t and reads
 * the annotation of its element meter.
 */
package com.sun.xml.internal.xsom.util;

import static org.junit.Assert.assertEquals;

import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DomAnnotationParserFactoryTest {

    @Test
    public void annotationBecomesDomElement() throws Exception {
        String schema = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'>"
                + "<xs:element name='meter' type='xs:string'>"
                + "<xs:annotation><xs:documentation>Gas meter</xs:documentation></xs:annotation>"
                + "</xs:element></xs:schema>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the xs prefix resolve to the schema namespace, so that the
        // parser recognises the schema and getLocalName gives "annotation".
        factory.setNamespaceAware(true);
        XSOMParser parser = new XSOMParser(factory);
        parser.setAnnotationParser(new DomAnnotationParserFactory());
        parser.parse(new InputSource(new StringReader(schema)));
        XSSchemaSet schemas = parser.getResult();

        // The first getAnnotation returns XSOM's wrapper, the second the object built by the
        // annotation parser.
        Element annotation = (Element) schemas.getElementDecl("urn:t", "meter").getAnnotation().getAnnotation();
        assertEquals("annotation", annotation.getLocalName());
        assertEquals("Gas meter", annotation.getTextContent().trim());
    }
}
