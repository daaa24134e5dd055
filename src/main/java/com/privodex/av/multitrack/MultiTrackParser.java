/*
 * Turns multi-track project XML into nested OptionMaps and then into a MultiTrack, and edits the
 * id, name and modified date inside such XML. parseMultiTrackData builds a DOM, copies the root
 * attributes and each root child element into one OptionMap through setNodeMap and setNodeList,
 * and hands the map to MultiTrackMigrator for the default version. parseMultiTrack builds a
 * MultiTrack from the migrated output and pairs it with the migration events. setNodeList recurses
 * through the tree and gives list containers, values and options elements their own shapes. The
 * print methods log a DOM tree or a map.
 */
package com.privodex.av.multitrack;

import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MultiTrackParser extends Data {

	/**
	 * The MultiTrack appends itself to this object, and getXmlString then returns the base class
	 * text through getText.
	 */
	public void initWithMultiTrack(MultiTrack multiTrack) {
		multiTrack.appendTo(this);		
	}
	
	public String getXmlString() {
		return getText();
	}

    /**
     * Returns null only when SAX parsing fails. Any other exception is printed, and the map built
     * up to that point still goes to migration.
     */
    public MultiTrackProperties parseMultiTrackData(String xmlString) {
    	
    	OptionMap optionMap = new OptionMap();
    	
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = factory.newDocumentBuilder();
    		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("utf-8"));    		
    		Document doc = null;
    		
    		try {
				// The resolver answers every external entity or DTD reference with an empty
				// source, so nothing referenced by the XML is loaded.
				docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				doc = docBuilder.parse(inputStream);
            } catch (SAXException e) {
	            e.printStackTrace();
	            // This null result makes parseMultiTrack return null as well.
	            return null;
            }
    		
    	    if(doc!=null) {
    	    	Element root = doc.getDocumentElement();
	    		
	    		// Root attributes go straight into the top level of the map, which is where
	    		// migrateDataFromTo reads its "version" key.
	    		NamedNodeMap nodemap = root.getAttributes();
	    		if(nodemap != null ) {
	    			setNodeMap(optionMap, nodemap);
	    		}
	    
	    		NodeList allChildNodes = root.getChildNodes();
	    		for(int i=0; i<allChildNodes.getLength(); i++) {
	    			
	    			Node current = allChildNodes.item(i);
	    			String nodeName = current.getNodeName();
	    			
	    			// Names containing '#' belong to text, CDATA or comment nodes, such as
	    			// whitespace between elements; these are skipped here.
	    			if(nodeName.contains("#"))
	    				continue;
	    			
	    			OptionMap output = new OptionMap();
	    			NamedNodeMap childAttributes = current.getAttributes();
	    			if(childAttributes != null ) {
	    				setNodeMap(output, childAttributes);
	    			}
	    			
	    			NodeList grandchildNodes = current.getChildNodes();
	    			if(grandchildNodes != null) {
	    				setNodeList(output, grandchildNodes);
	    			}
	    			
	    			// Each root child is stored under its element name, for example "video" or
	    			// "addon-tracks".
	    			optionMap.put(current.getNodeName(), output);
	    		}
	    		
    	    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// The target is always the default version, and no init options are passed.
    	return MultiTrackMigrator.migrateDataFromTo(MultiTrackBase.defaultVersion(), optionMap, null);
    }

    
    
    /*
     * This method will update id & name info in the old xml string
     */
    public String modifyIdName(String xmlString, String name) {
    	// With a null id, the root id attribute is left unchanged.
    	return modifyIdName(xmlString, null, name);
    }
    
    public String modifyIdName(String xmlString, String id, String name) {
    	// With a null date, the modified-date element is left unchanged.
    	return modifyIdName(xmlString, id, name, null);
    }
    
    /**
     * Returns the rewritten XML as a string, or null when parsing, editing or serializing throws.
     */
    public String modifyIdName(String xmlString, String id, String name, Date modifiedDate) {
    	OptionMap optionMap = new OptionMap();
    	
    	try {
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = factory.newDocumentBuilder();
    		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes("utf-8"));    		
    		Document doc = null;
    		
			docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			doc = docBuilder.parse(inputStream);
    		
    	    if(doc!=null) {
    	    	Element root = doc.getDocumentElement();
	    		
	    		NamedNodeMap nodemap = root.getAttributes();
	    		if(nodemap != null ) {
	    			if(id != null) { // update id
		    			// A root without an id attribute makes getNamedItem return null, so this
		    			// call throws and the method returns null.
		    			Node node = nodemap.getNamedItem("id");
		    			node.setNodeValue(id);
	    			}
	    		}
	    
	    		NodeList allChildNodes = root.getChildNodes();
	    		for(int i=0; i<allChildNodes.getLength(); i++) {
	    			
	    			Node current = allChildNodes.item(i);
	    			String nodeName = current.getNodeName();
	    			
	    			if(nodeName.contains("#"))
	    				continue;
	    			
	    			if(current.getNodeName().equals("name")) {
	    				// The new name replaces the first child node's value; an empty name
	    				// element has no child, and the method then returns null.
	    				Node node = current.getFirstChild();
	    				node.setNodeValue(name);
	    			} else if(current.getNodeName().equals("modified-date") && modifiedDate != null) {
	    				NamedNodeMap attributes = current.getAttributes();
	    				Node node = attributes.getNamedItem("interval");
	    				if(node != null) {
	    					// The date is written as epoch milliseconds, so getTime() 1500 gives
	    					// "1500".
	    					node.setNodeValue(modifiedDate.getTime() + "");
	    				}
	    			}
	    			
	    		}
	    		
    	    }
    	    
    	    DOMSource domSource = new DOMSource(doc);
    	    StringWriter writer = new StringWriter();
    	    StreamResult result = new StreamResult(writer);
    	    TransformerFactory tf = TransformerFactory.newInstance();
    	    // A transformer created without a stylesheet copies the DOM as it is, which serializes
    	    // the edited tree back to text.
    	    Transformer transformer = tf.newTransformer();
    	    transformer.transform(domSource, result);
	    	Log.logInfo("XML IN String format is: \n" + writer.toString());
	    	return writer.toString();
	    	    	    
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    public MultiTrackResult parseMultiTrack(String xmlString) {

        MultiTrack multiTrackCloud = new MultiTrack();

        MultiTrackProperties properties = parseMultiTrackData(xmlString);
        // A null here means the XML could not be parsed, and the caller gets null.
        if (properties != null) {

            // The MultiTrack is built from the migrated output, not from the raw parsed map.
            multiTrackCloud.initWithOptionMap(properties.output);
            return MultiTrackResult.get(multiTrackCloud, properties.events);
        }

        return null;
    }
        
    
	/**
	 * For each element child, builds a map from its attributes and children and stores it under
	 * the element name in parentOutput. Children of the root-level addon-tracks element go into a
	 * list instead.
	 */
	public void setNodeList(final OptionMap parentOutput, final NodeList nodeList){
		for(int i=0; i<nodeList.getLength(); i++) {
			Node current = nodeList.item(i);
			
			if(current == null)
				continue;

			String nodeName = current.getNodeName();
			if(nodeName.contains("#")) {
				// Newlines and tabs are stripped from CDATA text. The text ends up at
				// parent.name.name: for example, <name><![CDATA[Cats]]></name> gives the name map
				// {name: {name: "Cats"}}, which the caller stores under "name".
				if(nodeName.contains("#cdata-section")) { 
					String nodeText = current.getNodeValue().replaceAll("\n", "").replaceAll("\t", "");
					
					if(!nodeText.isEmpty()) {
						OptionMap parentNodeOutput = (OptionMap) parentOutput.get(current.getParentNode().getNodeName());
						if(parentNodeOutput == null) {
							parentNodeOutput = new OptionMap();
						}
						parentNodeOutput.put(current.getParentNode().getNodeName(), nodeText);
						parentOutput.put(current.getParentNode().getNodeName(), parentNodeOutput);
					}
				} else {
					String nodeText = current.getParentNode().getNodeName();
					String nodeValueString = current.getNodeValue().replaceAll("\n", "").replaceAll("\t", "");
					
					
				}
				continue;
			}
			
			OptionMap output = new OptionMap();
			
			String parentNodeName = current.getParentNode().getNodeName();
			
			NamedNodeMap attributes = current.getAttributes();
			if(attributes != null) {
				setNodeMap(output, attributes);
			}
			
			
			NodeList subNodeList = current.getChildNodes();
			if(subNodeList != null) {
				// For a list container such as <clips>, each clip, addon, layer or addon-track
				// child becomes a map in a list stored under the container name. The parent then
				// holds clips.clips as a list, and other children such as whitespace are ignored.
				if(nodeName.equalsIgnoreCase("clips") || nodeName.equalsIgnoreCase("addons") || nodeName.equalsIgnoreCase("input-layers") || nodeName.equalsIgnoreCase("addon-tracks")) {
					ArrayList<Object> subChild = new ArrayList<Object>();
					for(int j=0; j<subNodeList.getLength(); j++) {
						Node subCurrent = subNodeList.item(j);
						String subNodeName = subCurrent.getNodeName();
						if(subNodeName.equalsIgnoreCase("clip") || subNodeName.equalsIgnoreCase("addon") || subNodeName.equalsIgnoreCase("layer") || subNodeName.equalsIgnoreCase("addon-track")) {
							OptionMap subOutput = new OptionMap();
							NodeList subChildNodes = subCurrent.getChildNodes();
							NamedNodeMap subMap = subCurrent.getAttributes();
							if(subMap != null)
								setNodeMap(subOutput, subMap);
							
							if(subChildNodes != null)
								setNodeList(subOutput, subChildNodes);
							
							subChild.add(subOutput);
						}
						
						
					}
					if(output.containsKey(nodeName)) {
						
					}
					output.put(nodeName, subChild);
				} else if(nodeName.equalsIgnoreCase("values")) {
					ArrayList<Object> array = new ArrayList<Object>();
					for(int k=0; k<subNodeList.getLength(); k++) {
						Node subNode = subNodeList.item(k);
						if(subNode.getNodeName().equalsIgnoreCase("value")) {
							NodeList subList = subNode.getChildNodes();
							Node firstChild = subList.item(0);
							
							String value = firstChild != null ? firstChild.getNodeValue() : "";
							array.add(value);
						}
						
					}
					output.put("values", array);
				} else if(nodeName.equalsIgnoreCase("options")) {
					// Option children collapse into one key-to-text map. An option without a key
					// attribute is skipped, and an empty option stores a null value. For example,
					// <option key="canvas-preset">x</option> gives options.canvas-preset = "x".
					OptionMap subOutput = new OptionMap();
					for(int j=0; j<subNodeList.getLength(); j++) {
						Node subCurrent = subNodeList.item(j);
						String subNodeName = subCurrent.getNodeName();
						if(subNodeName.equalsIgnoreCase("option")) {
							
							NodeList subList = subCurrent.getChildNodes();
							NamedNodeMap subNodeMap = subCurrent.getAttributes();

							String key = null;
							String value = null;
							Node subNode = subNodeMap.getNamedItem("key");
							key = subNode != null ? subNode.getNodeValue() : null;
							Node firstChild = subList.item(0);
							value = firstChild != null ? firstChild.getNodeValue() : null;
							
							if(key != null) {
								subOutput.put(key, value);
							}
						}
					}
					output.put("options", subOutput);
				} else {
					setNodeList(output, subNodeList);
				}
			}
			

			
			if(current.getNodeValue() != null) {
				output.put(current.getNodeName() + "_content", current.getNodeValue());
			}
			
			// Only children of a root-level addon-tracks element reach this branch, because nested
			// addon-tracks are handled as list containers above. They accumulate in a list under
			// "addon-tracks", which produces the addon-tracks.addon-tracks shape.
			if(parentNodeName.equalsIgnoreCase("addon-tracks")) {
				ArrayList<OptionMap> addonTrackList = null;
				if(parentOutput.containsKey("addon-tracks")) {
					addonTrackList = (ArrayList<OptionMap>) parentOutput.get("addon-tracks");
					if(addonTrackList != null) {
						addonTrackList.add(output);						
					}
				} else {
					addonTrackList = new ArrayList<OptionMap>();
					addonTrackList.add(output);		
				}
				
				parentOutput.put(parentNodeName, addonTrackList);
			} else {
				parentOutput.put(current.getNodeName(), output);				
			}			
		}
	}

	
	/**
	 * Attributes are copied flat as name-to-value strings into the given map, next to any child
	 * entries.
	 */
	public void setNodeMap(final OptionMap parentOutput, final NamedNodeMap nodeMap){
		for(int i=0; i<nodeMap.getLength(); i++) {
			Node current = nodeMap.item(i);
			if(current==null)
				continue;
			
			parentOutput.put(current.getNodeName(), current.getNodeValue());

			NamedNodeMap attributes = current.getAttributes();
			if(attributes != null) {
				setNodeMap(parentOutput, attributes);
			}
		}
	}
    
	
	
	/**
	 * Only String and OptionMap values are logged, and the indent doubles at each level ("  "
	 * becomes "    "); lists and other values are not printed.
	 */
	public void printOptionMap(String spaces, OptionMap output) {
		output.forEach((key, value)->{
			if ( value instanceof String ) {				
				Log.logInfo(spaces + key + ":" + value);				
			} else if(value instanceof OptionMap) {
				Log.logInfo(spaces + key + ":");				
				printOptionMap(spaces + spaces, ((OptionMap)value));
			}
		});
	}
	
	/**
	 * Nested calls use the fixed prefixes "MAP " and "LIST " rather than extending the spaces
	 * argument.
	 */
	public void printNodeList(String spaces, NodeList allChildNodes) {
		int length = allChildNodes.getLength();
		for(int i=0; i <length; i++) {
			Node node = allChildNodes.item(i);
			if(node != null) {
    			String nodeName = node.getNodeName();
    			if(nodeName.contains("#"))
    				continue;
    			
    			Log.logInfo(spaces+ "Node : " + node.getNodeName() +
    					"  parent:" + node.getParentNode().getNodeName());
    			
    			NamedNodeMap nodeMap = node.getAttributes();
    			if(nodeMap != null) {
    				printNodeMap("MAP ", nodeMap);
    			}
    			
    			NodeList childList = node.getChildNodes();
    			if(childList != null) {
    				printNodeList("LIST ", childList);
    			}

			}
		}
	}
	
	/**
	 * The prefix doubles at each nested level, as in printOptionMap.
	 */
	public void printNodeMap(String spaces, NamedNodeMap namedNodeMap) {
		int length = namedNodeMap.getLength();
		for(int i=0; i<length; i++) {
			Node node = namedNodeMap.item(i);
			if(node != null) {
				Log.logInfo(spaces + " attib " + node.getNodeName() + ":" + node.getNodeValue());
				
				NamedNodeMap childMap = node.getAttributes();
				if(childMap != null) {
					printNodeMap(spaces + spaces, childMap);
				}
			}
		}
	}
	
}
