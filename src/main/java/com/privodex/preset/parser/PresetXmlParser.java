/*
 * Parses an XML input stream into a DOM and replays it as preset callbacks. The root element is
 * the default target. Traversal recurses through parseChild and enumerateChildElement. Each
 * element is attached, then its attributes are sent, then its children are walked, then it is
 * detached, so handlers see a parent's attributes before any of its children. Non-blank text and
 * CDATA are reported as values of the enclosing element. Parse failures are printed and leave the
 * root null.
 */
package com.privodex.preset.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XMLPreset 데이터 사용시 이를 파싱하기 위한 Parser.
 */
public class PresetXmlParser<T extends PresetData> extends PresetParser<T> {
	
	/**
	 * Document element of the parsed stream; null when no stream was given or parsing failed.
	 */
	private Element mRootElement;
	
	public PresetXmlParser(OptionMap params) {
		super(params);
		
		try {
			if (params.containsKey("input_stream")) {
                InputStream input = (InputStream) params.get("input_stream");
				init(input);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void init(InputStream xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Turns off external entity expansion where supported. A parser that rejects these
				// features throws ParserConfigurationException, which is ignored, and parsing
				// continues with the default settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the platform parser does not support these features
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			mRootElement = db.parse(xml).getDocumentElement();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}				
	}
	
	@Override
	protected Object defaultTargetObject() {
		return mRootElement;
	}

	@Override
	protected void parseChild( String name, Object parent ){
		
		// A non-Element parent, such as a null root, produces no callbacks.
		if ( parent instanceof Element ) {
			Element element = (Element) parent;
			
			final NodeList nodes = element.getChildNodes();
			
			for ( int i =0, len = nodes.getLength(); i < len; i++ ) {
				Node node = nodes.item(i);
				
				if ( node instanceof Element ) {
					enumerateChildElement(node.getNodeName(), node);

				} else if ( (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
						&& !node.getTextContent().trim().isEmpty()){
					// Text is reported under the parent element's name and trimmed.
					// Whitespace-only text is skipped. Each text node is a separate call, so
					// "a<b/>c" yields two values.
					enumerateChildValue( element.getNodeName(), node );
				}
			}
		}
	}

	@Override
	protected void enumerateChildElement(String name, Object value) {
		if ( value instanceof Element ) {
			Element element = (Element) value;
			attachChildElement(name);
			enumerateChildAttributes(name, element.getAttributes());
			parseChild(name, element);
			detachChildElement(name);
		}
	}

	@Override
	protected void enumerateChildValue(String name, Object value) {
		if ( value instanceof Node ) {
			attachChildValue(name, ((Node) value).getTextContent().trim() );
		}
	}

	@Override
	protected void enumerateChildAttributes(String name, Object value) {
		OptionMap attributesMap = new OptionMap();
		
		if (value != null && value instanceof NamedNodeMap ) {
			NamedNodeMap attributes = (NamedNodeMap) value;
			
			for ( int i = 0, len = attributes.getLength(); i < len; i++ ) {
				Node node = attributes.item(i);
				attributesMap.put( node.getNodeName(), node.getNodeValue() );
			}
		}

        // An empty OptionMap is attached even when the element has no attributes.
        attachChildAttributes(name, attributesMap);
	}

}
