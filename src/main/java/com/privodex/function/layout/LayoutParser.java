/*
 * Reads an XML asset with a SAX handler and returns the collections it defines, keyed by name. The
 * handler remembers the last collection and appends each layout to it, then adds attachments and
 * elements to that collection's last layout, so the file must order them that way. Any exception
 * is printed, and the collections read before it are still returned.
 */
package com.privodex.function.layout;

import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayoutParser {

	private static final String TAG = "LayoutParser";

	public static Map<String, LayoutCollection> parse(String fileName) {

        final Map<String, LayoutCollection> collectionMap = new HashMap<String, LayoutCollection>();

		try {
			InputStream inputStream = AssetUtil.open(fileName);
			
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {

				private LayoutCollection layoutCollection;
                // Position of the next slot within the current layout; reset at every layout tag.
                private int slotNumber = 0;

				@Override
				public void startElement(String uri, final String localName, String qName, final Attributes attributes) throws SAXException {

					if (localName == null) return;

					final Map<String, String> attributeMap = ParseUtil.getAttributeMap(attributes);

                    if (localName.equals("collection")) {
						layoutCollection = new LayoutCollection(attributeMap);

                        // A later collection with the same name replaces the earlier map entry.
                        collectionMap.put(layoutCollection.name, layoutCollection);
					}
					else if (localName.equals("layout")) {
                        Layout layout = new Layout(attributeMap);
                        layout.setCollection(layoutCollection);

						layoutCollection.getLayouts().add(layout);
                        slotNumber = 0;
					}
                    else if (localName.equals("attachment")) {
						// Attachments and elements always go to the current collection's most
						// recent layout; one appearing before any layout makes get(-1) throw,
						// which ends parsing through the catch below.
						Layout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);

						LayoutAttachment attachment = new LayoutAttachment(attributeMap);
                        layout.getAttachments().add(attachment);
                    }
					else if (localName.equals("element")) {
						Layout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);

                        LayoutElement element = new LayoutElement(attributeMap);
                        layout.getElements().add(element);

						// Slot Type
						if (element.type == LayoutElement.Type.SLOT) {

                            // Without a slotNumber attribute the tag is the slot's order in the
                            // layout, so the third slot gets tag 2; with slotNumber="5" it gets 5,
                            // and position 2 of the slot-index list records 5.
                            int tag = slotNumber;

                            if (attributeMap.containsKey("slotNumber")) {
                                tag = Integer.parseInt(attributeMap.get("slotNumber"));
                            }

                            // tag & layout slot indexes
							element.tag = tag;
                            layout.getSlotIndexes().set(slotNumber, tag);

							slotNumber++;
						}
					}
				}
			};

			// Parsing is synchronous, so collectionMap is complete when this returns.
			saxP.parse(inputStream, handler);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return collectionMap;
	}
}
