/*
 * Builds annotation parsers that turn the SAX events of one schema annotation into a DOM tree and
 * hand back that tree's document element. Each parser from create holds its own
 * TransformerHandler, made from one static SAXTransformerFactory. getContentHandler must be called
 * before getResult, because it creates the DOMResult that getResult reads. When getResult is given
 * an earlier result element, that element's children are moved to the front of the new element, so
 * one element gathers the content of repeated annotations.
 */
package com.sun.xml.internal.xsom.util;

import com.sun.xml.xsom.parser.AnnotationContext;
import com.sun.xml.xsom.parser.AnnotationParser;
import com.sun.xml.xsom.parser.AnnotationParserFactory;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

/**
 * Simple {@link AnnotationParserFactory} that fills
 * "the owner element" of the annotation with annotation elements.
 *
 */
public class DomAnnotationParserFactory implements AnnotationParserFactory {

    public DomAnnotationParserFactory() {}

    public AnnotationParser create() {
        return new AnnotationParserImpl();
    }

    /**
     * One factory is shared by every parser; the cast gives access to newTransformerHandler.
     */
    private static final SAXTransformerFactory stf = (SAXTransformerFactory)SAXTransformerFactory.newInstance();

    private static class AnnotationParserImpl extends AnnotationParser {
        private final TransformerHandler transformer;
        private DOMResult result;

        AnnotationParserImpl() {
            try {
                // A handler made with no stylesheet is an identity transform, so incoming SAX
                // events are copied unchanged into whatever result is set.
                transformer = stf.newTransformerHandler();
            } catch (TransformerConfigurationException e) {
                // A configuration failure is rethrown as an Error, so callers get no checked
                // exception.
                throw new Error(e);
            }
        }

        public ContentHandler getContentHandler(
            AnnotationContext context, String
            parentElementName, ErrorHandler handler, EntityResolver resolver) {
            // A fresh DOMResult on each call gives each annotation its own document while the
            // handler itself is reused.
            result = new DOMResult();
            transformer.setResult(result);
            return transformer;
        }

        public Object getResult(Object existing) {
            // Get the document element, the only child of the document
            Element e = ((Document)result.getNode()).getDocumentElement();
            if (existing instanceof Element) {
                // if this is the second time, put them in the same element.
                Element ee = (Element)existing;
                // The insertion point is the new element's original first child. For example, with
                // old children A and B and new content X, the result is A, B, X. If the new
                // element is empty, next is null and insertBefore appends.
                Node next = e.getFirstChild();
                while (ee.getFirstChild() != null)
                {
                    Node c = ee.getFirstChild();
                    // adoptNode moves the node into the new document and out of the old element,
                    // so the old element's first child changes on each pass and the loop ends once
                    // it is empty.
                    e.insertBefore(e.getOwnerDocument().adoptNode(c), next);
                }
            }
            return e;
        }
    }
}
