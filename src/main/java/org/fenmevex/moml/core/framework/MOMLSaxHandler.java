/*
 * The parser must call startDocument before any element so that rootElements exists, and
 * setDocumentLocator before startElement, since each element records the locator's current line
 * and column with the source file set beforehand. A stack of open elements gives each nested
 * element its parent. depth counts only recorded elements, so the wrapper tags add no level.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Stack;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a MOMLElement tree from SAX events. Elements directly under the document or a MOML or
 * CODAF tag are kept in rootElements. MOML and CODAF tags themselves are never recorded.
 */
public final class MOMLSaxHandler extends DefaultHandler
{

    /**
     * Number of currently open elements, not counting MOML or CODAF wrappers; 1 marks a top-level
     * element.
     */
    private int depth;
    private Stack elementStack;
    private Locator locator;
    /**
     * Null until startDocument, then replaced with a new list for each document.
     */
    private ArrayList rootElements;
    private String sourceFile;

    public MOMLSaxHandler()
    {
        depth = 0;
        elementStack = new Stack();
        rootElements = null;
    }

    public final ArrayList getRootElements()
    {
        return rootElements;
    }

    public final void setSourceFile(String file)
    {
        sourceFile = file;
    }

    @Override
    public final void endDocument()
        throws SAXException
    {
        super.endDocument();
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        if (!localName.equals("MOML") && !localName.equals("CODAF"))
        {
            // The guard keeps depth from going negative and the stack from being popped when empty
            // on an unmatched end event.
            if (depth > 0)
            {
                depth = depth - 1;
                elementStack.pop();
            }
            if (depth == 0)
            {
                Logger.flush();
                return;
            }
        }
    }

    @Override
    public final void setDocumentLocator(Locator documentLocator)
    {
        locator = documentLocator;
    }

    @Override
    public final void startDocument()
        throws SAXException
    {
        super.startDocument();
        rootElements = new ArrayList();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if (!localName.equals("MOML") && !localName.equals("CODAF"))
        {
            depth = depth + 1;
            MOMLElement element = new MOMLElement();
            element.setName(localName);
            element.setSrcFileInfo(sourceFile, locator.getLineNumber(), locator.getColumnNumber());
            (new StringBuilder("object name : ")).append(localName).append(" depth: ").append(depth).append(" size: ").append(elementStack.size());
            Logger.flush();
            // Attributes are added under their local names in document order.
            for (int i = 0; i < attributes.getLength(); i++)
            {
                element.addAttr(attributes.getLocalName(i), attributes.getValue(i));
            }

            // Example: for <MOML><A><B/></A></MOML>, A opens at depth 1 and goes into
            // rootElements, while B opens at depth 2 and becomes A's child with A as its parent.
            if (1 == depth)
            {
                rootElements.add(element);
            } else
            {
                element.setParentElement((MOMLElement)elementStack.peek());
                ((MOMLElement)elementStack.peek()).addElement(element);
            }
            elementStack.push(element);
            return;
        }
    }
}
